/*
 * Builds a SubscriptionChurnAnalyticsUseCase for Koin, wiring in the AnalyticsTracker found in the
 * given scope.
 */
package com.garmenix.project.data.di

import com.garmenix.project.analytics.AnalyticsTracker
import com.garmenix.project.domain.usecases.SubscriptionChurnAnalyticsUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class SubscriptionChurnAnalyticsUseCaseFactory : Function2<Scope, ParametersHolder, Any> {
	/**
	 * If no unqualified AnalyticsTracker is registered in this scope or its parents, Koin throws
	 * during the lookup and no use case is built.
	 */
	override fun invoke(
		p1: Scope,
		p2: ParametersHolder,
	): Any =
		SubscriptionChurnAnalyticsUseCase(
			p1.get<AnalyticsTracker>(
				qualifier = null,
				parameters = null,
			),
		)
}
