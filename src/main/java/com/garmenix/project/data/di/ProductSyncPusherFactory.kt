/*
 * Creates a ProductSyncPusher for Koin from five scope lookups: the sync repository bundles, the
 * app preference manager, the retry gate and RemoteCatalogIds.
 */
package com.garmenix.project.data.di

import com.garmenix.project.data.sync.SyncLocalRepositories
import com.garmenix.project.data.sync.SyncRemoteRepositories
import com.garmenix.project.data.sync.push.ProductSyncPusher
import com.garmenix.project.data.sync.push.RemoteCatalogIds
import com.garmenix.project.data.sync.retry.SyncRetryGate
import com.garmenix.project.domain.preference.AppPreferenceManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class ProductSyncPusherFactory : Function2<Scope, ParametersHolder, Any?> {

    /**
     * Arguments are positional, so any reordering of these gets must mirror the constructor; each
     * get is unqualified and throws when the scope has no binding for that type, aborting
     * creation.
     */
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder,
    ) = ProductSyncPusher(
        scope.get<SyncLocalRepositories>(qualifier = null, parameters = null),
        scope.get<SyncRemoteRepositories>(qualifier = null, parameters = null),
        scope.get<AppPreferenceManager>(qualifier = null, parameters = null),
        scope.get<SyncRetryGate>(qualifier = null, parameters = null),
        scope.get<RemoteCatalogIds>(qualifier = null, parameters = null),
    )
}
