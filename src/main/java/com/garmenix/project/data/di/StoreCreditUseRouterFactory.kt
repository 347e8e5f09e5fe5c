/*
 * Koin definition that creates a fresh StoreCreditUseRouter on each call, taking nothing from the
 * scope.
 */
package com.garmenix.project.data.di

import com.garmenix.project.domain.services.StoreCreditUseRouter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class StoreCreditUseRouterFactory : Function2<Scope, ParametersHolder, Any> {
	override fun invoke(
		p1: Scope,
		p2: ParametersHolder,
	): Any = StoreCreditUseRouter()
}
