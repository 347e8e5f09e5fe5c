/*
 * Creates a SupplySyncPusher for Koin from the requesting scope's sync repository bundles,
 * SyncRetryGate and RemoteCatalogIds, the same catalog-id dependency the product pusher receives.
 */
package com.garmenix.project.data.di

import com.garmenix.project.data.sync.SyncLocalRepositories
import com.garmenix.project.data.sync.SyncRemoteRepositories
import com.garmenix.project.data.sync.push.RemoteCatalogIds
import com.garmenix.project.data.sync.push.SupplySyncPusher
import com.garmenix.project.data.sync.retry.SyncRetryGate
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class SupplySyncPusherFactory : Function2<Scope, ParametersHolder, Any?> {

    /**
     * Positional arguments must stay in constructor order; RemoteCatalogIds comes last, after the
     * retry gate, and every lookup takes the default binding.
     */
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder,
    ) = SupplySyncPusher(
        scope.get<SyncLocalRepositories>(qualifier = null, parameters = null),
        scope.get<SyncRemoteRepositories>(qualifier = null, parameters = null),
        scope.get<SyncRetryGate>(qualifier = null, parameters = null),
        scope.get<RemoteCatalogIds>(qualifier = null, parameters = null),
    )
}
