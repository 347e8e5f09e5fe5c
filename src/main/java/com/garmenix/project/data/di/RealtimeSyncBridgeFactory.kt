/*
 * Assembles a RealtimeSyncBridge from five objects taken from a Koin scope: the remote order
 * repository, the local order and business repositories, the sync change-feed data source and the
 * SyncEngine. The class has the Function2 shape that Koin expects for a definition lambda,
 * Scope.(ParametersHolder) -> Any.
 */
package com.garmenix.project.data.di

import com.garmenix.project.data.sync.RealtimeSyncBridge
import com.garmenix.project.data.sync.SyncEngine
import com.garmenix.project.domain.repositories.sqldelight.BusinessLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.OrderLocalRepository
import com.garmenix.project.domain.repositories.supabase.OrderRepository
import com.garmenix.project.sources.remote.supabase.sync.SyncChangeFeedNetworkDataSource
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class RealtimeSyncBridgeFactory : Function2<Scope, ParametersHolder, Any> {
    /**
     * Every dependency is looked up with a null qualifier and null parameters, so each one gets
     * the default binding of its class. The parameters holder plays no part in the result.
     */
    override operator fun invoke(scope: Scope, params: ParametersHolder): Any = RealtimeSyncBridge(
        orderRemote = scope.get<OrderRepository>(OrderRepository::class, null, null),
        orderLocal = scope.get<OrderLocalRepository>(OrderLocalRepository::class, null, null),
        businessLocal = scope.get<BusinessLocalRepository>(BusinessLocalRepository::class, null, null),
        changeFeed = scope.get<SyncChangeFeedNetworkDataSource>(SyncChangeFeedNetworkDataSource::class, null, null),
        syncEngine = scope.get<SyncEngine>(SyncEngine::class, null, null),
    )
}
