/*
 * Creates a CategorySyncPusher for Koin from three dependencies resolved out of the requesting
 * scope: the local and remote sync repository bundles and a SyncRetryGate.
 */
package com.garmenix.project.data.di

import com.garmenix.project.data.sync.SyncLocalRepositories
import com.garmenix.project.data.sync.SyncRemoteRepositories
import com.garmenix.project.data.sync.push.CategorySyncPusher
import com.garmenix.project.data.sync.retry.SyncRetryGate
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class CategorySyncPusherFactory : Function2<Scope, ParametersHolder, Any?> {

    /**
     * Arguments go in by position, so their order must track CategorySyncPusher's constructor;
     * every lookup is unqualified and runs on each call.
     */
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder,
    ) = CategorySyncPusher(
        scope.get<SyncLocalRepositories>(qualifier = null, parameters = null),
        scope.get<SyncRemoteRepositories>(qualifier = null, parameters = null),
        scope.get<SyncRetryGate>(qualifier = null, parameters = null),
    )
}
