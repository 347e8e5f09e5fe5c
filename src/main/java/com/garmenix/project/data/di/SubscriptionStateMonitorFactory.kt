/*
 * Assembles a SubscriptionStateMonitor for Koin from five dependencies taken from the given scope:
 * the subscription repository, notification trigger, app preference manager, local business
 * repository and churn analytics use case.
 */
package com.garmenix.project.data.di

import com.garmenix.project.data.repositories.SubscriptionStateMonitor
import com.garmenix.project.domain.preference.AppPreferenceManager
import com.garmenix.project.domain.repositories.SubscriptionRepository
import com.garmenix.project.domain.repositories.sqldelight.BusinessLocalRepository
import com.garmenix.project.domain.services.NotificationTrigger
import com.garmenix.project.domain.usecases.SubscriptionChurnAnalyticsUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class SubscriptionStateMonitorFactory : Function2<Scope, ParametersHolder, Any> {
	/**
	 * Arguments are passed by position, so their order must match the SubscriptionStateMonitor
	 * constructor. A definition for SubscriptionChurnAnalyticsUseCase must also be registered,
	 * because it is resolved here while the monitor is built.
	 */
	override fun invoke(
		p1: Scope,
		p2: ParametersHolder,
	): Any =
		SubscriptionStateMonitor(
			p1.get<SubscriptionRepository>(
				qualifier = null,
				parameters = null,
			),
			p1.get<NotificationTrigger>(
				qualifier = null,
				parameters = null,
			),
			p1.get<AppPreferenceManager>(
				qualifier = null,
				parameters = null,
			),
			p1.get<BusinessLocalRepository>(
				qualifier = null,
				parameters = null,
			),
			p1.get<SubscriptionChurnAnalyticsUseCase>(
				qualifier = null,
				parameters = null,
			),
		)
}
