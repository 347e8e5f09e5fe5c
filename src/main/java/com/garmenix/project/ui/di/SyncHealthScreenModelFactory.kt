/*
 * Assembles a SyncHealthScreenModel for Koin from the sync retry gate, background sync manager and
 * network monitor found in the calling scope, one new model per invocation.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.data.sync.retry.SyncRetryGate
import com.garmenix.project.ui.screens.dashboard.synchealth.SyncHealthScreenModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class SyncHealthScreenModelFactory : Function2<Scope, ParametersHolder, Any> {
    /**
     * The result is typed Any, so callers cast it back to the screen model.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): Any =
        SyncHealthScreenModel(
            scope.get<SyncRetryGate>(),
            scope.get<BackgroundSyncManager>(),
            scope.get<NetworkMonitor>()
        )
}
