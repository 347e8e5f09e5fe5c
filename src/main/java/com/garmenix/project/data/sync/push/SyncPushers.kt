package com.garmenix.project.data.sync.push

/**
 * Groups the outbound sync pushers and the pending change counter.
 */
class SyncPushers(
    val orders: OrderSyncPusher,
    val products: ProductSyncPusher,
    val categories: CategorySyncPusher,
    val supply: SupplySyncPusher,
    val team: TeamSyncPusher,
    val expenses: ExpenseSyncPusher,
    val trialGrants: TrialGrantSyncPusher,
    val featureUsage: FeatureUsageSyncPusher,
    val pendingChanges: PendingChangeCounter,
)
