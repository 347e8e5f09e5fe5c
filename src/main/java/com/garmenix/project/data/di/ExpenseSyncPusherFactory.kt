/*
 * Creates an ExpenseSyncPusher for Koin, pulling the local and remote sync repository bundles and
 * the SyncRetryGate from the requesting scope.
 */
package com.garmenix.project.data.di

import com.garmenix.project.data.sync.SyncLocalRepositories
import com.garmenix.project.data.sync.SyncRemoteRepositories
import com.garmenix.project.data.sync.push.ExpenseSyncPusher
import com.garmenix.project.data.sync.retry.SyncRetryGate
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class ExpenseSyncPusherFactory : Function2<Scope, ParametersHolder, Any?> {

    /**
     * Lookups run in argument order and use default bindings only; a missing binding makes
     * construction fail before ExpenseSyncPusher is built.
     */
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder,
    ) = ExpenseSyncPusher(
        scope.get<SyncLocalRepositories>(qualifier = null, parameters = null),
        scope.get<SyncRemoteRepositories>(qualifier = null, parameters = null),
        scope.get<SyncRetryGate>(qualifier = null, parameters = null),
    )
}
