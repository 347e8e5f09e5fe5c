package com.garmenix.project.data.sync

import com.garmenix.project.Logger
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class SyncEngineImpl(
    val dependencies: SyncEngineDependencies,
) : SyncEngine {
    private val syncLaunchMutex = Mutex()
    private val realtimePullMutex = Mutex()

    override suspend fun pullChangedTables(businessId: String, tables: Set<String>) {
        // A blank business id or an empty table set returns before taking any lock.
        if (businessId.isBlank() || tables.isEmpty()) return
        // Realtime pulls run one at a time, so two bursts of table changes cannot overlap their
        // cursor updates.
        realtimePullMutex.withLock {
            // Wait while a full sync launch holds its mutex.
            while (syncLaunchMutex.isLocked) {
                // Polls every 500 ms with no upper bound, so this pull waits as long as a sync
                // launch holds its mutex.
                delay(500.milliseconds)
            }
            // Every pull below shares this one `now`, so all cursors advance to the same server
            // timestamp.
            val tracker = dependencies.cursorTracker
            // With no server time, the whole pull is skipped. The return leaves withLock, which
            // releases the mutex.
            val now = tracker.serverNow() ?: return
            Logger.log("SyncEngineImpl: realtime pull tables=$tables", "SyncEngineImpl")

            // Any order-related table triggers a single orders pull, not one per table.
            if (tables.any { it in ORDER_TABLES }) {
                tracker.pullDelta(businessId, "orders", now) { since -> pullCoordinator.pullOrdersInternal(businessId, since) }
            }
            if ("products" in tables) {
                tracker.pullDelta(businessId, "products", now) { since ->
                    pullCoordinator.pullProductsInternal(businessId, since)
                }
            }
            if ("product_batches" in tables) {
                tracker.pullDelta(businessId, "product batches", now) { since ->
                    pullCoordinator.pullProductBatchesInternal(businessId, since)
                }
            }
            if ("product_updates" in tables) {
                tracker.pullDelta(businessId, "product updates", now) { since ->
                    pullCoordinator.pullProductUpdatesInternal(businessId, since)
                }
            }
            if ("product_variants" in tables) {
                tracker.pullDelta(businessId, "product variants", now) { since ->
                    pullCoordinator.pullProductVariantsInternal(businessId, since)
                }
            }
            if ("product_selling_units" in tables) {
                tracker.pullDelta(businessId, "selling units", now) { since ->
                    dependencies.sellingUnitSync.pull(businessId, since)
                }
            }
            if ("stock_adjustment_requests" in tables) {
                // This pull takes no since cursor; the tracker gates it on the listed table names.
                tracker.pullIfChanged(businessId, "stock adjustments", listOf("stock_adjustment_requests"), now) {
                    pullCoordinator.pullStockAdjustmentRequestsInternal(businessId)
                }
            }
            // Raw materials are pulled only for businesses set to sync them.
            if ("raw_materials" in tables && businessLocal.syncsRawMaterials(businessId)) {
                tracker.pullIfChanged(businessId, "raw materials", listOf("raw_materials"), now) {
                    pullCoordinator.pullRawMaterialsInternal(businessId)
                }
            }
            if ("customers" in tables) {
                tracker.pullDelta(businessId, "customers", now) { since -> dependencies.customerSync.pull(businessId, since) }
            }
            if ("regular_orders" in tables) {
                tracker.pullDelta(businessId, "regular orders", now) { since ->
                    dependencies.regularOrderSync.pull(businessId, since)
                }
            }
            if ("return_approval_requests" in tables) {
                tracker.pullDelta(businessId, "return approvals", now) { since ->
                    dependencies.returnApprovalSync.pull(businessId, since)
                }
            }
            if ("customer_settings" in tables) {
                tracker.pullIfChanged(businessId, "customer settings", listOf("customer_settings"), now) {
                    dependencies.customerSettingsSync.pull(businessId)
                }
            }
            if ("receipt_branding" in tables) {
                tracker.pullIfChanged(businessId, "receipt branding", listOf("receipt_branding"), now) {
                    dependencies.receiptBrandingSync.pull(businessId)
                }
            }
            if ("expense_policies" in tables) {
                tracker.pullIfChanged(businessId, "expense policy", listOf("expense_policies"), now) {
                    dependencies.expensePolicySync.pull(businessId)
                }
            }
            // Expenses, cash and returns bypass the tracker and are pulled in full whenever
            // listed.
            if ("expenses" in tables) {
                pullCoordinator.pullExpensesInternal(businessId)
            }
            if (tables.any { it in CASH_TABLES }) {
                dependencies.cashSync.pull(businessId)
            }
            if (tables.any { it in RETURN_TABLES }) {
                dependencies.returnSync.pull(businessId)
            }
        }
    }

}
