/*
 * Groups the local and remote repositories, the pushers, the pull and order reconciliation
 * helpers, the per-domain sync coordinators, the cursor tracker and the auth client into one
 * object, so they can be passed around as a single value.
 */
package com.garmenix.project.data.sync

import com.garmenix.project.data.sync.delta.SyncCursorTracker
import com.garmenix.project.data.sync.push.SyncPushers
import com.garmenix.project.sources.remote.clients.supabase.api.services.AuthClient

/**
 * Every property is a read-only val fixed at construction with no default, so each collaborator
 * must be supplied up front; being a plain class rather than a data class, two instances compare
 * by identity.
 */
class SyncEngineDependencies(
    val local: SyncLocalRepositories,
    val remote: SyncRemoteRepositories,
    val orderReconciler: OrderSyncReconciler,
    val pushers: SyncPushers,
    val pullCoordinator: SyncPullCoordinator,
    val cashSync: CashSyncCoordinator,
    val returnSync: ReturnSyncCoordinator,
    val returnApprovalSync: ReturnApprovalSyncCoordinator,
    val customerSync: CustomerSyncCoordinator,
    val customerSettingsSync: CustomerSettingsSyncCoordinator,
    val receiptBrandingSync: ReceiptBrandingSyncCoordinator,
    val regularOrderSync: RegularOrderSyncCoordinator,
    val sellingUnitSync: SellingUnitSyncCoordinator,
    val cursorTracker: SyncCursorTracker,
    val expensePolicySync: ExpensePolicySyncCoordinator,
    val historyWindowSync: HistoryWindowSyncCoordinator,
    val authClient: AuthClient
)
