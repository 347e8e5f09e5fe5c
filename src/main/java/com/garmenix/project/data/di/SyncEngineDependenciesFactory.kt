/*
 * Gathers the sync engine's collaborators into one SyncEngineDependencies value, each taken from a
 * Koin scope. These are the local and remote repository bundles, the order reconciler, the
 * pushers, the pull coordinator, the cursor tracker, the auth client and ten per-domain sync
 * coordinators, covering cash, returns, return approvals, customers, customer settings, receipt
 * branding, regular orders, selling units, expense policy and the history window. The constructor
 * call names every argument, so a new field in SyncEngineDependencies needs a matching line here.
 */
package com.garmenix.project.data.di

import com.garmenix.project.data.sync.CashSyncCoordinator
import com.garmenix.project.data.sync.CustomerSettingsSyncCoordinator
import com.garmenix.project.data.sync.CustomerSyncCoordinator
import com.garmenix.project.data.sync.ExpensePolicySyncCoordinator
import com.garmenix.project.data.sync.HistoryWindowSyncCoordinator
import com.garmenix.project.data.sync.OrderSyncReconciler
import com.garmenix.project.data.sync.ReceiptBrandingSyncCoordinator
import com.garmenix.project.data.sync.RegularOrderSyncCoordinator
import com.garmenix.project.data.sync.ReturnApprovalSyncCoordinator
import com.garmenix.project.data.sync.ReturnSyncCoordinator
import com.garmenix.project.data.sync.SellingUnitSyncCoordinator
import com.garmenix.project.data.sync.SyncEngineDependencies
import com.garmenix.project.data.sync.SyncLocalRepositories
import com.garmenix.project.data.sync.SyncPullCoordinator
import com.garmenix.project.data.sync.SyncRemoteRepositories
import com.garmenix.project.data.sync.delta.SyncCursorTracker
import com.garmenix.project.data.sync.push.SyncPushers
import com.garmenix.project.sources.remote.clients.supabase.api.services.AuthClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Implements Function2 so that an instance can stand in for a Koin definition lambda. The declared
 * return type is Any, not SyncEngineDependencies, so the concrete type does not show in this
 * signature.
 */
class SyncEngineDependenciesFactory : Function2<Scope, ParametersHolder, Any> {
    /**
     * All seventeen lookups pass a null qualifier and null parameters, so each one gets the
     * default definition of its class. Koin throws when a definition is missing. Because named
     * arguments are evaluated in the order written, the lookups after a failing one never run and
     * no partial SyncEngineDependencies is built.
     */
    override operator fun invoke(scope: Scope, params: ParametersHolder): Any = SyncEngineDependencies(
        local = scope.get<SyncLocalRepositories>(SyncLocalRepositories::class, null, null),
        remote = scope.get<SyncRemoteRepositories>(SyncRemoteRepositories::class, null, null),
        orderReconciler = scope.get<OrderSyncReconciler>(OrderSyncReconciler::class, null, null),
        pushers = scope.get<SyncPushers>(SyncPushers::class, null, null),
        pullCoordinator = scope.get<SyncPullCoordinator>(SyncPullCoordinator::class, null, null),
        cashSync = scope.get<CashSyncCoordinator>(CashSyncCoordinator::class, null, null),
        returnSync = scope.get<ReturnSyncCoordinator>(ReturnSyncCoordinator::class, null, null),
        returnApprovalSync = scope.get<ReturnApprovalSyncCoordinator>(ReturnApprovalSyncCoordinator::class, null, null),
        customerSync = scope.get<CustomerSyncCoordinator>(CustomerSyncCoordinator::class, null, null),
        customerSettingsSync = scope.get<CustomerSettingsSyncCoordinator>(CustomerSettingsSyncCoordinator::class, null, null),
        receiptBrandingSync = scope.get<ReceiptBrandingSyncCoordinator>(ReceiptBrandingSyncCoordinator::class, null, null),
        regularOrderSync = scope.get<RegularOrderSyncCoordinator>(RegularOrderSyncCoordinator::class, null, null),
        sellingUnitSync = scope.get<SellingUnitSyncCoordinator>(SellingUnitSyncCoordinator::class, null, null),
        cursorTracker = scope.get<SyncCursorTracker>(SyncCursorTracker::class, null, null),
        expensePolicySync = scope.get<ExpensePolicySyncCoordinator>(ExpensePolicySyncCoordinator::class, null, null),
        historyWindowSync = scope.get<HistoryWindowSyncCoordinator>(HistoryWindowSyncCoordinator::class, null, null),
        authClient = scope.get<AuthClient>(AuthClient::class, null, null),
    )
}
