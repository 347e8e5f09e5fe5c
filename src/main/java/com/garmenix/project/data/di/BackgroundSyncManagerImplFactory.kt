/*
 * Constructs a BackgroundSyncManagerImpl by resolving six collaborators from the given Koin scope,
 * covering preferences, network state, syncing, retries and analytics. The ParametersHolder is
 * ignored, so nothing can be injected per call.
 */
package com.garmenix.project.data.di

import com.garmenix.project.analytics.AnalyticsTracker
import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.RetryManager
import com.garmenix.project.data.background.BackgroundSyncManagerImpl
import com.garmenix.project.data.sync.SyncEngine
import com.garmenix.project.data.sync.retry.SyncRetryGate
import com.garmenix.project.domain.preference.AppPreferenceManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class BackgroundSyncManagerImplFactory : Function2<Scope, ParametersHolder, Any> {
    /**
     * The arguments are positional and must follow the constructor's parameter order. Each get
     * throws if its type has no definition visible from this scope.
     */
    override operator fun invoke(scope: Scope, params: ParametersHolder): Any = BackgroundSyncManagerImpl(
        scope.get<AppPreferenceManager>(),
        scope.get<NetworkMonitor>(),
        scope.get<SyncEngine>(),
        scope.get<RetryManager>(),
        scope.get<AnalyticsTracker>(),
        scope.get<SyncRetryGate>(),
    )
}
