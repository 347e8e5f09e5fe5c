/*
 * Builds an IdentifyBusinessAnalyticsUseCase from a preference manager, the local business
 * repository and an analytics tracker, all taken from a Koin scope, in the shape Koin uses for a
 * definition lambda of type Scope.(ParametersHolder) -> Any.
 */
package com.garmenix.project.data.di

import com.garmenix.project.analytics.AnalyticsTracker
import com.garmenix.project.domain.preference.AppPreferenceManager
import com.garmenix.project.domain.repositories.sqldelight.BusinessLocalRepository
import com.garmenix.project.domain.usecases.IdentifyBusinessAnalyticsUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class IdentifyBusinessAnalyticsUseCaseFactory : Function2<Scope, ParametersHolder, Any> {
    /**
     * Each lookup passes no qualifier and no parameters, so it gets the unqualified definition of
     * that class, and Koin throws if none is registered.
     */
    override operator fun invoke(scope: Scope, params: ParametersHolder): Any = IdentifyBusinessAnalyticsUseCase(
        preferenceManager = scope.get<AppPreferenceManager>(AppPreferenceManager::class, null, null),
        businessLocalRepository = scope.get<BusinessLocalRepository>(BusinessLocalRepository::class, null, null),
        analyticsTracker = scope.get<AnalyticsTracker>(AnalyticsTracker::class, null, null),
    )
}
