/*
 * Builds the SyncPushers aggregate for Koin by resolving eight pusher types and the
 * PendingChangeCounter from the calling scope. It passes them to the constructor by position.
 * Every one of these nine types needs a binding, or scope.get throws while the aggregate is being
 * built.
 */
package com.garmenix.project.data.di

import com.garmenix.project.data.sync.push.CategorySyncPusher
import com.garmenix.project.data.sync.push.ExpenseSyncPusher
import com.garmenix.project.data.sync.push.FeatureUsageSyncPusher
import com.garmenix.project.data.sync.push.OrderSyncPusher
import com.garmenix.project.data.sync.push.PendingChangeCounter
import com.garmenix.project.data.sync.push.ProductSyncPusher
import com.garmenix.project.data.sync.push.SupplySyncPusher
import com.garmenix.project.data.sync.push.SyncPushers
import com.garmenix.project.data.sync.push.TeamSyncPusher
import com.garmenix.project.data.sync.push.TrialGrantSyncPusher
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Definiție Koin pentru [SyncPushers].
 *
 * Agreghează push-erele + contorul de pending changes.
 */
class SyncPushersDefinition : Function2<Scope, ParametersHolder, SyncPushers> {
    /**
     * The arguments are positional, so their order must match the SyncPushers constructor. The
     * counter comes last, after all eight pushers. The caller's parameters are ignored.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): SyncPushers =
        SyncPushers(
            scope.get<OrderSyncPusher>(),
            scope.get<ProductSyncPusher>(),
            scope.get<CategorySyncPusher>(),
            scope.get<SupplySyncPusher>(),
            scope.get<TeamSyncPusher>(),
            scope.get<ExpenseSyncPusher>(),
            scope.get<TrialGrantSyncPusher>(),
            scope.get<FeatureUsageSyncPusher>(),
            scope.get<PendingChangeCounter>(),
        )
}
