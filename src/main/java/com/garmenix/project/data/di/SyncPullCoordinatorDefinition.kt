/*
 * Builds a SyncPullCoordinator for Koin from three objects resolved in the calling scope: the
 * local repository bundle, the remote repository bundle and the order sync reconciler.
 */
package com.garmenix.project.data.di

import com.garmenix.project.data.sync.OrderSyncReconciler
import com.garmenix.project.data.sync.SyncLocalRepositories
import com.garmenix.project.data.sync.SyncPullCoordinator
import com.garmenix.project.data.sync.SyncRemoteRepositories
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Definiție Koin pentru [SyncPullCoordinator].
 */
class SyncPullCoordinatorDefinition : Function2<Scope, ParametersHolder, SyncPullCoordinator> {
    /**
     * SyncLocalRepositories is the same bundle type that the PendingChangeCounter definition
     * resolves. Parameters are ignored, and a missing binding makes scope.get throw.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): SyncPullCoordinator {
        val localRepositories = scope.get<SyncLocalRepositories>()
        val remoteRepositories = scope.get<SyncRemoteRepositories>()
        val orderSyncReconciler = scope.get<OrderSyncReconciler>()
        return SyncPullCoordinator(localRepositories, remoteRepositories, orderSyncReconciler)
    }
}
