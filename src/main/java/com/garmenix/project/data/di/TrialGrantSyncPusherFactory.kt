/*
 * Creates a TrialGrantSyncPusher for Koin from just the local and remote sync repository bundles;
 * unlike the other pushers built here, it receives no SyncRetryGate.
 */
package com.garmenix.project.data.di

import com.garmenix.project.data.sync.SyncLocalRepositories
import com.garmenix.project.data.sync.SyncRemoteRepositories
import com.garmenix.project.data.sync.push.TrialGrantSyncPusher
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class TrialGrantSyncPusherFactory : Function2<Scope, ParametersHolder, Any?> {

    /**
     * Both lookups use default bindings, in constructor order.
     */
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder,
    ) = TrialGrantSyncPusher(
        scope.get<SyncLocalRepositories>(qualifier = null, parameters = null),
        scope.get<SyncRemoteRepositories>(qualifier = null, parameters = null),
    )
}
