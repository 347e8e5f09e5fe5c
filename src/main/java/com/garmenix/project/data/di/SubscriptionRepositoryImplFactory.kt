/*
 * Assembles a SubscriptionRepositoryImpl for Koin from six dependencies, all resolved through the
 * given scope. They include a remote subscription source, a local entitlement cache, preferences,
 * local business storage, a business analytics identification use case and the analytics tracker.
 */
package com.garmenix.project.data.di

import com.garmenix.project.analytics.AnalyticsTracker
import com.garmenix.project.data.repositories.SubscriptionRepositoryImpl
import com.garmenix.project.domain.preference.AppPreferenceManager
import com.garmenix.project.domain.repositories.sqldelight.BusinessLocalRepository
import com.garmenix.project.domain.usecases.IdentifyBusinessAnalyticsUseCase
import com.garmenix.project.sources.local.subscription.EntitlementCacheLocalDataSource
import com.garmenix.project.sources.remote.subscription.SubscriptionNetworkDataSource
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class SubscriptionRepositoryImplFactory : Function2<Scope, ParametersHolder, Any> {
    /**
     * The gets run in argument order, so an earlier missing definition throws before later types
     * are resolved. The positional order must match the constructor's signature.
     */
    override operator fun invoke(scope: Scope, params: ParametersHolder): Any = SubscriptionRepositoryImpl(
        scope.get<SubscriptionNetworkDataSource>(),
        scope.get<EntitlementCacheLocalDataSource>(),
        scope.get<AppPreferenceManager>(),
        scope.get<BusinessLocalRepository>(),
        scope.get<IdentifyBusinessAnalyticsUseCase>(),
        scope.get<AnalyticsTracker>(),
    )
}
