/*
 * Creates an OrderSyncPusher for Koin; unlike the other pushers built here, it also takes an
 * OrderSyncReconciler, so that type must be bound in the scope alongside the sync repositories and
 * the retry gate.
 */
package com.garmenix.project.data.di

import com.garmenix.project.data.sync.OrderSyncReconciler
import com.garmenix.project.data.sync.SyncLocalRepositories
import com.garmenix.project.data.sync.SyncRemoteRepositories
import com.garmenix.project.data.sync.push.OrderSyncPusher
import com.garmenix.project.data.sync.retry.SyncRetryGate
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class OrderSyncPusherFactory : Function2<Scope, ParametersHolder, Any?> {

    /**
     * The reconciler sits third, before SyncRetryGate, matching the constructor's positional
     * order.
     */
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder,
    ) = OrderSyncPusher(
        scope.get<SyncLocalRepositories>(qualifier = null, parameters = null),
        scope.get<SyncRemoteRepositories>(qualifier = null, parameters = null),
        scope.get<OrderSyncReconciler>(qualifier = null, parameters = null),
        scope.get<SyncRetryGate>(qualifier = null, parameters = null),
    )
}
