/*
 * Creates a TeamSyncPusher for Koin from the local and remote sync repository bundles and the
 * SyncRetryGate found in the requesting scope.
 */
package com.garmenix.project.data.di

import com.garmenix.project.data.sync.SyncLocalRepositories
import com.garmenix.project.data.sync.SyncRemoteRepositories
import com.garmenix.project.data.sync.push.TeamSyncPusher
import com.garmenix.project.data.sync.retry.SyncRetryGate
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class TeamSyncPusherFactory : Function2<Scope, ParametersHolder, Any?> {

    /**
     * Lookups are unqualified and positional; a missing binding fails the definition before the
     * pusher exists.
     */
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder,
    ) = TeamSyncPusher(
        scope.get<SyncLocalRepositories>(qualifier = null, parameters = null),
        scope.get<SyncRemoteRepositories>(qualifier = null, parameters = null),
        scope.get<SyncRetryGate>(qualifier = null, parameters = null),
    )
}
