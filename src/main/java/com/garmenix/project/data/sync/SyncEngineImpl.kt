/*
 * Runs offline-first synchronization for one business: it pushes pending local changes in a fixed
 * sequence, then can refresh remote data through cursor-based delta pulls or table-change-gated
 * pulls, and publishes progress through a single StateFlow. syncAll and pushPendingChanges share
 * syncLaunchMutex and take it with tryLock, so an overlapping call is skipped rather than queued.
 * The realtime pullChangedTables holds its own mutex and polls until the launch mutex is free.
 * ensureEssentialsReady checks and fetches the bootstrap tables under a third mutex. Between push
 * stages the session is rechecked, and refresh steps retry with linear backoff before they publish
 * a failure state.
 */
package com.garmenix.project.data.sync

import com.garmenix.project.Logger
import com.garmenix.project.data.sync.delta.SyncCursorTracker
import com.garmenix.project.data.sync.models.EssentialsResult
import com.garmenix.project.data.sync.models.FatalBootstrapAbort
import com.garmenix.project.data.sync.models.SessionEndedDuringSync
import com.garmenix.project.data.sync.models.SyncState
import com.garmenix.project.data.sync.push.SyncPushers
import com.garmenix.project.domain.repositories.sqldelight.BusinessLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.FacetFlowLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.OrderLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.RawMaterialLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.RoleLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.UserLocalRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.utils.DataResult
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.ExperimentalTime
import kotlin.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Implementation of SyncEngine with offline-first strategy.
 *
 * Push and pull calls are forwarded to the pushers and the pull coordinator, and only syncAllAsync
 * launches work in scope.
 */
class SyncEngineImpl(
    internal val dependencies: SyncEngineDependencies,
) : SyncEngine {
    /**
     * The SupervisorJob keeps the scope alive when one launched sync fails, so later syncAllAsync
     * launches still run. Work runs on the Default dispatcher.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * syncAll and pushPendingChanges hold this lock for a whole push or push-and-pull run. Both
     * take it with tryLock, so a second caller returns at once. pullChangedTables never takes it
     * and only polls isLocked.
     */
    private val syncLaunchMutex = Mutex()
    /**
     * Serializes ensureEssentialsReady. A caller that waits here re-checks the core tables after
     * the first caller finishes, and gets READY without fetching again if that fetch filled them.
     */
    private val essentialsMutex = Mutex()
    /**
     * Lets only one realtime pullChangedTables run at a time. It is independent of
     * syncLaunchMutex, so it does not block full sync launches.
     */
    private val realtimePullMutex = Mutex()
    /** The most recently launched background sync job. */
    private var activeSyncJob: Job? = null
    /**
     * setSyncState is the only writer and replaces the whole value each time. syncAllLocked and
     * runRefreshStep read its current progress so a stopped or failed state can keep the last
     * progress reached.
     */
    private val _syncState = MutableStateFlow(SyncState())

    override val syncState: StateFlow<SyncState> = _syncState
    /**
     * These are getters, not stored fields, so each read goes through dependencies.local again
     * instead of caching a repository instance.
     */
    private val orderLocal: OrderLocalRepository get() = dependencies.local.orderLocal
    private val productLocal: ProductLocalRepository get() = dependencies.local.productLocal
    private val rawMaterialLocal: RawMaterialLocalRepository get() = dependencies.local.rawMaterialLocal
    private val facetFlowLocal: FacetFlowLocalRepository get() = dependencies.local.facetFlowLocal
    private val userLocal: UserLocalRepository get() = dependencies.local.userLocal
    private val roleLocal: RoleLocalRepository get() = dependencies.local.roleLocal
    private val businessLocal: BusinessLocalRepository get() = dependencies.local.businessLocal
    private val orderReconciler: OrderSyncReconciler get() = dependencies.orderReconciler
    private val pushers: SyncPushers get() = dependencies.pushers
    /**
     * Internal visibility lets other code in the same module reach the pull coordinator through
     * the engine.
     */
    internal val pullCoordinator: SyncPullCoordinator get() = dependencies.pullCoordinator

    /**
     * The guards run in order: a blank id is logged as an error, a missing session is logged as
     * skipped, and a held lock is logged as skipped. The session check can suspend while the auth
     * client becomes ready. For example, if two calls arrive together, the first takes the lock
     * and the second logs SKIPPED and returns without waiting. Exceptions other than
     * SessionEndedDuringSync propagate to the caller after finally releases the lock.
     */
    override suspend fun syncAll(businessId: String) {
        if (businessId.isBlank()) {
            Logger.logError("SyncEngineImpl: syncAll ABORTED — blank businessId")
            return
        }
        if (!hasSignedInSession()) {
            Logger.log("SyncEngineImpl: syncAll SKIPPED — no signed-in session", "SyncEngineImpl")
            return
        }
        // tryLock does not suspend. It returns false when the lock is already held, so overlapping
        // calls are dropped, not queued.
        if (!syncLaunchMutex.tryLock()) {
            Logger.log("SyncEngineImpl: syncAll SKIPPED — a sync is already running", "SyncEngineImpl")
            return
        }
        try {
            syncAllLocked(businessId, pullAfterPush = true)
        } finally {
            syncLaunchMutex.unlock()
        }
    }

    /**
     * This is the same path as syncAll but with pullAfterPush set to false, so only uploads run. A
     * blank id returns silently without the error log that syncAll writes. Because it shares
     * syncLaunchMutex, a push-only run and a full sync never overlap.
     */
    override suspend fun pushPendingChanges(businessId: String) {
        if (businessId.isBlank()) return
        if (!hasSignedInSession()) {
            Logger.log("SyncEngineImpl: pushPendingChanges SKIPPED — no signed-in session", "SyncEngineImpl")
            return
        }
        if (!syncLaunchMutex.tryLock()) {
            Logger.log("SyncEngineImpl: pushPendingChanges SKIPPED — a sync is already running", "SyncEngineImpl")
            return
        }
        try {
            syncAllLocked(businessId, pullAfterPush = false)
        } finally {
            syncLaunchMutex.unlock()
        }
    }

    /** Waits until the auth client is ready, then reports whether a user is signed in. */
    private suspend fun hasSignedInSession(): Boolean {
        dependencies.authClient.awaitReady()
        return dependencies.authClient.isAuthenticated()
    }

    /** Throws [SessionEndedDuringSync] when the session is no longer authenticated. */
    private fun ensureStillSignedIn() {
        // Unlike hasSignedInSession, this check does not await readiness and does not suspend. The
        // exception unwinds out of pushThenPull to syncAllLocked, which turns it into a paused
        // state.
        if (!dependencies.authClient.isAuthenticated()) {
            throw SessionEndedDuringSync()
        }
    }

    /**
     * Only SessionEndedDuringSync is caught here. Any other exception leaves the last published
     * state as it was and propagates through syncAll.
     */
    private suspend fun syncAllLocked(businessId: String, pullAfterPush: Boolean) {
        try {
            pushThenPull(businessId, pullAfterPush)
        } catch (exception: SessionEndedDuringSync) {
            Logger.log("SyncEngineImpl: syncAll STOPPED — ${exception.message}", "SyncEngineImpl")
            // Progress stays where the run stopped. For example, a session lost right after the
            // order push leaves 0.12, with isRunning false and offline work still allowed.
            setSyncState(
                isBlockingBootstrapSync = false,
                isRunning = false,
                progress = _syncState.value.progress,
                message = "Sync paused",
                errorMessage = null,
                canContinueOffline = true,
            )
        }
    }

    /**
     * Uploads pending local changes in a fixed order, then pulls remote data when [pullAfterPush] is set.
     */
    private suspend fun pushThenPull(businessId: String, pullAfterPush: Boolean) {
        // Each stage publishes its progress before its pushes start, so an observer sees the stage
        // about to run, not the one finished. The session is checked only at the points where
        // ensureStillSignedIn is called, not after every push.
        Logger.log("SyncEngineImpl: syncAll START businessId=$businessId", "SyncEngineImpl")

        setSyncState(isBlockingBootstrapSync = false, isRunning = true, progress = 0f, message = "Syncing local changes...", errorMessage = null, canContinueOffline = true)

        // Upload user-made changes before loading any newly arrived data.
        setSyncState(isBlockingBootstrapSync = false, isRunning = true, progress = 0.03f, message = "Deleting removed orders...", errorMessage = null, canContinueOffline = true)
        // The three deletion pushes run before any create or update push. Their session check
        // comes only after all three have finished.
        pushers.orders.pushPendingOrderDeletions(businessId)
        pushers.expenses.pushPendingExpenseDeletes(businessId)
        pushers.categories.pushPendingFacetFlowDeletes(businessId)
        ensureStillSignedIn()

        // No session check follows the category pushes, so the products stage begins right after
        // them. The next check is after pushPendingProducts.
        setSyncState(isBlockingBootstrapSync = false, isRunning = true, progress = 0.05f, message = "Uploading pending categories...", errorMessage = null, canContinueOffline = true)
        pushers.categories.pushPendingFacetFlows(businessId)
        pushers.categories.pushPendingFacetCategories(businessId)
        pushers.categories.pushPendingCategoryDeletes(businessId)

        setSyncState(isBlockingBootstrapSync = false, isRunning = true, progress = 0.08f, message = "Uploading pending products...", errorMessage = null, canContinueOffline = true)
        pushers.products.pushPendingProducts(businessId)
        ensureStillSignedIn()

        setSyncState(isBlockingBootstrapSync = false, isRunning = true, progress = 0.12f, message = "Uploading pending orders...", errorMessage = null, canContinueOffline = true)
        // The unsynced order ids are read before pushPendingOrders runs, so
        // reconcileMissingRemoteOrderItems later receives the ids as they stood before this
        // upload.
        val unsyncedOrders = orderReconciler.unsyncedOrderIds(businessId)
        pushers.orders.pushPendingOrders(businessId)
        ensureStillSignedIn()

        setSyncState(isBlockingBootstrapSync = false, isRunning = true, progress = 0.15f, message = "Uploading pending payments...", errorMessage = null, canContinueOffline = true)
        pushers.orders.pushPendingPayments(businessId)
        ensureStillSignedIn()

        setSyncState(isBlockingBootstrapSync = false, isRunning = true, progress = 0.16f, message = "Uploading pending staff...", errorMessage = null, canContinueOffline = true)
        // Roles are pushed before users within the staff stage.
        pushers.team.pushPendingRoles(businessId)
        pushers.team.pushPendingUsers(businessId)
        ensureStillSignedIn()

        setSyncState(isBlockingBootstrapSync = false, isRunning = true, progress = 0.28f, message = "Uploading inventory updates...", errorMessage = null, canContinueOffline = true)
        pushers.products.pushPendingProductUpdates(businessId)
        ensureStillSignedIn()

        setSyncState(isBlockingBootstrapSync = false, isRunning = true, progress = 0.32f, message = "Uploading stock batch changes...", errorMessage = null, canContinueOffline = true)
        pushers.products.pushPendingProductBatches(businessId)
        ensureStillSignedIn()

        setSyncState(isBlockingBootstrapSync = false, isRunning = true, progress = 0.36f, message = "Reconciling missing order items...", errorMessage = null, canContinueOffline = true)
        orderReconciler.reconcileMissingRemoteOrderItems(businessId, unsyncedOrders)
        ensureStillSignedIn()

        setSyncState(isBlockingBootstrapSync = false, isRunning = true, progress = 0.44f, message = "Uploading raw materials...", errorMessage = null, canContinueOffline = true)
        // The raw material push runs only when the business syncs raw materials. The session check
        // after it runs in both cases.
        if (businessLocal.syncsRawMaterials(businessId)) {
            pushers.products.pushPendingRawMaterials(businessId)
        }
        ensureStillSignedIn()

        setSyncState(isBlockingBootstrapSync = false, isRunning = true, progress = 0.45f, message = "Uploading expenses...", errorMessage = null, canContinueOffline = true)
        // Several sync dependencies share the 0.45 stage. A session check follows each pair, so a
        // sign-out stops the run before the next pair starts.
        dependencies.expensePolicySync.pushPending(businessId)
        pushers.expenses.pushPendingExpenses(businessId)
        dependencies.cashSync.pushPending(businessId)
        ensureStillSignedIn()
        dependencies.returnApprovalSync.pushPending(businessId)
        dependencies.returnSync.pushPending(businessId)
        ensureStillSignedIn()
        dependencies.customerSync.pushPending(businessId)
        dependencies.customerSettingsSync.pushPending(businessId)
        ensureStillSignedIn()
        dependencies.receiptBrandingSync.pushPending(businessId)
        dependencies.regularOrderSync.pushPending(businessId)
        ensureStillSignedIn()

        setSyncState(isBlockingBootstrapSync = false, isRunning = true, progress = 0.46f, message = "Uploading product variants...", errorMessage = null, canContinueOffline = true)
        pushers.products.pushPendingVariantAttributeTypes(businessId)
        pushers.products.pushPendingProductVariants(businessId)
        dependencies.sellingUnitSync.pushPending(businessId)
        ensureStillSignedIn()

        setSyncState(isBlockingBootstrapSync = false, isRunning = true, progress = 0.47f, message = "Uploading suppliers...", errorMessage = null, canContinueOffline = true)
        // runPushStep only adds a timing log. It neither retries nor catches, so a throwing
        // supplier push ends the run like any other push.
        runPushStep("supplier deletions") { pushers.supply.pushPendingSupplierDeletions(businessId) }
        runPushStep("suppliers") { pushers.supply.pushPendingSuppliers(businessId) }
        ensureStillSignedIn()

        setSyncState(isBlockingBootstrapSync = false, isRunning = true, progress = 0.48f, message = "Uploading restock requests...", errorMessage = null, canContinueOffline = true)
        runPushStep("restock request deletions") { pushers.supply.pushPendingRestockRequestDeletions(businessId) }
        runPushStep("restock requests") { pushers.supply.pushPendingRestockRequests(businessId) }

        // The feature-usage push has no progress update of its own and keeps the 0.48 published
        // for restock requests.
        runPushStep("feature usage") { pushers.featureUsage.pushPendingFeatureVisits(businessId) }
        ensureStillSignedIn()

        // A fatal abort while pushing trial grants ends the sync before any remote pull.
        try {
            // This push takes no businessId. On FatalBootstrapAbort the state becomes blocking
            // with progress 0.46. Offline continuation is allowed only if hasAnyLocalData finds
            // something, and the method returns normally, so syncAll does not see an exception.
            pushers.trialGrants.pushPendingTrialGrants()
        } catch (e: FatalBootstrapAbort) {
            Logger.logError("SyncEngineImpl: syncAll ABORTED during pushPendingTrialGrants: ${e.message}", e)
            setSyncState(
                isBlockingBootstrapSync = true,
                isRunning = false,
                progress = 0.46f,
                message = "Sync aborted",
                errorMessage = e.message,
                canContinueOffline = hasAnyLocalData(businessId),
            )
            return
        }
        ensureStillSignedIn()

        // Remote data is pulled only on the full-sync path. When refreshRemoteData reports
        // failure, the failure state already published during the refresh is left in place, and
        // only a log line is added here.
        if (pullAfterPush) {
            val ok = refreshRemoteData(businessId)
            if (!ok) {
                Logger.log("SyncEngineImpl: syncAll ABORTED during refreshRemoteData", "SyncEngineImpl")
                return
            }
        }

        // The final state depends on the mode: "Sync complete" after a pull, or "Changes uploaded"
        // for a push-only run.
        setSyncState(isBlockingBootstrapSync = false, isRunning = false, progress = 1f, message = if (pullAfterPush) "Sync complete" else "Changes uploaded", errorMessage = null, canContinueOffline = true)
    }

    /**
     * This is fire-and-forget. A blank id returns before launching. syncAll's own guards still
     * apply inside the job, so launching while a sync runs produces a job that logs SKIPPED and
     * ends. Any Exception thrown by syncAll is logged, not rethrown.
     */
    override fun syncAllAsync(businessId: String) {
        if (businessId.isBlank()) return
        Logger.log("SyncEngineImpl: syncAllAsync launching businessId=$businessId", "SyncEngineImpl")
        val job = scope.launch {
            try {
                syncAll(businessId)
            } catch (e: Exception) {
                Logger.logError("SyncEngineImpl: syncAllAsync CRASHED: ${e.message}", e)
            }
        }
        // activeSyncJob is assigned after launch. If the job has already finished,
        // invokeOnCompletion runs the handler immediately, so the reference is still cleared.
        activeSyncJob = job
        job.invokeOnCompletion {
            // The identity check keeps an older job that finishes late from clearing the reference
            // to a newer launch.
            if (activeSyncJob === job) activeSyncJob = null
        }
    }

    /**
     * A blank id returns 0 without querying the pending-change counter.
     */
    override suspend fun getPendingChangesCount(businessId: String): Int {
        if (businessId.isBlank()) return 0
        return pushers.pendingChanges.countPendingLocalChanges(businessId)
    }

    /**
     * This and the other single-step push and pull overrides below forward directly. They skip the
     * session check, the launch mutex and any syncState update.
     */
    override suspend fun pushPendingOrders(businessId: String) {
        pushers.orders.pushPendingOrders(businessId)
    }

    override suspend fun pushPendingProducts(businessId: String) {
        pushers.products.pushPendingProducts(businessId)
    }

    override suspend fun pushPendingProductUpdates(businessId: String) {
        pushers.products.pushPendingProductUpdates(businessId)
    }

    override suspend fun pushPendingProductBatches(businessId: String) {
        pushers.products.pushPendingProductBatches(businessId)
    }

    override suspend fun pushPendingPayments(businessId: String) {
        pushers.orders.pushPendingPayments(businessId)
    }

    override suspend fun pushPendingRawMaterials(businessId: String) {
        pushers.products.pushPendingRawMaterials(businessId)
    }

    override suspend fun pushPendingRestockRequests(businessId: String) {
        pushers.supply.pushPendingRestockRequests(businessId)
    }

    override suspend fun pushPendingSuppliers(businessId: String) {
        pushers.supply.pushPendingSuppliers(businessId)
    }

    /**
     * This runs the full refresh without syncLaunchMutex and discards its Boolean result. A
     * failure shows only through syncState.
     */
    override suspend fun pullRemoteData(businessId: String) {
        refreshRemoteData(businessId)
    }

    override suspend fun pullOrders(businessId: String) {
        pullCoordinator.pullOrders(businessId)
    }

    override suspend fun pullProducts(businessId: String) {
        pullCoordinator.pullProducts(businessId)
    }

    override suspend fun pullProductUpdates(businessId: String) {
        pullCoordinator.pullProductUpdates(businessId)
    }

    override suspend fun pullRawMaterials(businessId: String) {
        pullCoordinator.pullRawMaterials(businessId)
    }

    override suspend fun pullRestockRequests(businessId: String) {
        pullCoordinator.pullRestockRequests(businessId)
    }

    override suspend fun pullSuppliers(businessId: String) {
        pullCoordinator.pullSuppliers(businessId)
    }

    override suspend fun pullFacetFlows(businessId: String) {
        // The facet-flow pull receives a function object built from this engine, alongside the
        // business id.
        pullCoordinator.pullFacetFlows(businessId, PullFacetFlowsSetSyncStateFunction(this))
    }

    override suspend fun pullUsers(businessId: String) {
        pullCoordinator.pullUsers(businessId)
    }

    override suspend fun pullBusiness(businessId: String) {
        pullCoordinator.pullBusiness(businessId)
    }


    /**
     * This is a no-op for a blank id or an empty table set. Each matching table group pulls
     * independently, and the if blocks run in a fixed order regardless of the order in the set.
     */
    override suspend fun pullChangedTables(businessId: String, tables: Set<String>) {
        if (businessId.isBlank() || tables.isEmpty()) return
        realtimePullMutex.withLock {
            // Wait while a full sync launch holds its mutex.
            while (syncLaunchMutex.isLocked) {
                // The loop re-checks every 500 ms and keeps waiting for as long as a full sync
                // holds syncLaunchMutex.
                delay(500.milliseconds)
            }
            val tracker = dependencies.cursorTracker
            // A null server time returns from the whole function. withLock releases
            // realtimePullMutex on that early return.
            val now = tracker.serverNow() ?: return
            Logger.log("SyncEngineImpl: realtime pull tables=$tables", "SyncEngineImpl")

            // Any changed table in ORDER_TABLES triggers a single orders delta pull, even if
            // several order tables changed together.
            if (tables.any { it in ORDER_TABLES }) {
                // The tracker key strings here, such as "orders", "products" and "product
                // batches", are the same ones refreshRemoteData passes for the same data.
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
                    dependencies.sellingUnitSync.pull(businessId, since ?: FULL_PULL_SINCE)
                }
            }
            if ("stock_adjustment_requests" in tables) {
                // Gated pulls go through pullIfChanged with the listed tables, and their callbacks
                // take no since argument.
                tracker.pullIfChanged(businessId, "stock adjustments", listOf("stock_adjustment_requests"), now) {
                    pullCoordinator.pullStockAdjustmentRequestsInternal(businessId)
                }
            }
            // Raw materials need both the changed table and the business's raw-material sync
            // setting. A change event alone is not enough.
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
                    dependencies.regularOrderSync.pull(businessId, since ?: FULL_PULL_SINCE)
                }
            }
            if ("return_approval_requests" in tables) {
                tracker.pullDelta(businessId, "return approvals", now) { since ->
                    dependencies.returnApprovalSync.pull(businessId, since ?: FULL_PULL_SINCE)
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
            if ("expenses" in tables) {
                // Expenses, cash and returns are pulled directly without the cursor tracker, so
                // these branches run whenever their tables appear in the set.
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


    // Refreshes the remote data of a business: runs the data groups, then cash and return sync and
    // the business pull. Returns false if a data group or the business pull fails.
    private suspend fun refreshRemoteData(businessId: String): Boolean {
        // Progress jumps to 0.55 before the order-payment key is forced to a full pull once.
        // serverNow is read only after that call and may be null; unlike the realtime path, it is
        // passed on rather than ending the refresh.
        setSyncState(
            isBlockingBootstrapSync = false,
            isRunning = true,
            progress = 0.55f,
            message = "Refreshing remote data...",
            errorMessage = null,
            canContinueOffline = true,
        )
        val cursorTracker = dependencies.cursorTracker
        cursorTracker.forceFullPullOnce(businessId, ORDER_PAYMENT_REPAIR_KEY)
        val serverNow = cursorTracker.serverNow()
        val hasRawMaterialsAddOn = businessLocal.syncsRawMaterials(businessId)
        // The history window refresh runs before any group starts and outside runRefreshStep, so
        // it has no retry and no failure state.
        dependencies.historyWindowSync.refresh(businessId)
        // Each lambda is one group. Inside a group, && short-circuits, so a failure skips the
        // later pulls of that group. For example, if products fail after their retries, product
        // batches are not pulled.
        val steps = listOf<suspend () -> Boolean>(
            {
                refreshRemoteDataDelta(cursorTracker, businessId, serverNow, "orders", RefreshRemoteDataGroupsOrdersPull(this, businessId))
            },
            {
                refreshRemoteDataDelta(cursorTracker, businessId, serverNow, "products") { pullProducts(businessId, it) } &&
                    refreshRemoteDataDelta(cursorTracker, businessId, serverNow, "product batches") { pullProductBatches(businessId, it) }
            },
            {
                refreshRemoteDataDelta(cursorTracker, businessId, serverNow, "product updates") { pullProductUpdates(businessId, it) }
            },
            {
                refreshRemoteDataIfChanged(cursorTracker, businessId, serverNow, "variant attribute types", arrayOf("variant_attribute_types")) {
                    pullVariantAttributeTypes(businessId)
                } &&
                    refreshRemoteDataDelta(cursorTracker, businessId, serverNow, "product variants") { pullProductVariants(businessId, it) }
            },
            {
                refreshRemoteDataDelta(cursorTracker, businessId, serverNow, "selling units") { pullSellingUnits(businessId, it) }
            },
            {
                refreshRemoteDataIfChanged(cursorTracker, businessId, serverNow, "stock adjustments", arrayOf("stock_adjustment_requests")) {
                    pullStockAdjustmentRequests(businessId)
                }
            },
            {
                refreshRemoteDataDelta(cursorTracker, businessId, serverNow, "return approvals") { ReturnApprovalPull(this, businessId)(it) }
            },
            {
                // Without the add-on, the raw material pull is skipped, and the group still counts
                // as a success.
                RawMaterialsGroup(hasRawMaterialsAddOn, this, businessId, cursorTracker, serverNow)()
            },
            {
                refreshRemoteDataIfChanged(cursorTracker, businessId, serverNow, "suppliers", arrayOf("suppliers")) {
                    SuppliersPull(this, businessId)()
                } &&
                    refreshRemoteDataIfChanged(cursorTracker, businessId, serverNow, "restock requests", arrayOf("restock_requests", "restock_request_lines")) {
                        RestockRequestsPull(this, businessId)()
                    }
            },
            {
                refreshRemoteDataIfChanged(
                    cursorTracker, businessId, serverNow, "facet categories", arrayOf("facet_flow_categories"),
                    RefreshRemoteDataGroupsFacetFlowsPull(this, businessId),
                )
            },
            {
                refreshRemoteDataIfChanged(cursorTracker, businessId, serverNow, "users", arrayOf("users"), RefreshRemoteDataGroupsUsersPull(this, businessId)) &&
                    refreshRemoteDataIfChanged(cursorTracker, businessId, serverNow, "roles", arrayOf("roles", "users"), RefreshRemoteDataGroupsRolesPull(this, businessId))
            },
            {
                refreshRemoteDataIfChanged(cursorTracker, businessId, serverNow, "expenses", arrayOf("expenses"), RefreshRemoteDataGroupsExpensesPull(this, businessId)) &&
                    refreshRemoteDataIfChanged(
                        cursorTracker, businessId, serverNow, "expense policy", arrayOf("expense_policies"),
                        RefreshRemoteDataGroupsExpensePolicyPull(this, businessId),
                    )
            },
            {
                refreshRemoteDataDelta(cursorTracker, businessId, serverNow, "customers", RefreshRemoteDataGroupsCustomersPull(this, businessId)) &&
                    refreshRemoteDataIfChanged(
                        cursorTracker, businessId, serverNow, "customer settings", arrayOf("customer_settings"),
                        RefreshRemoteDataGroupsCustomerSettingsPull(this, businessId),
                    ) &&
                    refreshRemoteDataIfChanged(cursorTracker, businessId, serverNow, "receipt branding", arrayOf("receipt_branding")) {
                        pullReceiptBranding(businessId)
                    } &&
                    refreshRemoteDataDelta(cursorTracker, businessId, serverNow, "regular orders") { pullRegularOrders(businessId, it) }
            },
        )

        // async starts every group concurrently. all stops at the first false in list order, but
        // coroutineScope still waits for every group to finish. For example, if groups 1 and 3
        // both fail, ok is false after awaiting group 1, and group 3 still completes. A group that
        // throws cancels its siblings and propagates.
        val ok = coroutineScope {
            val deferredResults = steps.map { step ->
                async {
                    step()
                }
            }
            deferredResults.all { deferred ->
                deferred.await()
            }
        }
        // If any group failed, the cash, return and business pulls are skipped.
        if (!ok) return false
        // The cash and return pulls run only after every group has finished. Their results are not
        // checked, and they have no retry.
        dependencies.cashSync.pull(businessId)
        dependencies.returnSync.pull(businessId)
        // The business pull gets one attempt and no backoff. Its failure publishes the failed
        // state and returns false.
        val businessOk = runRefreshStep("business", maxAttempts = 1) {
            pullCoordinator.pullBusinessInternal(businessId)
        }
        if (!businessOk) return false
        // isRunning stays true even at progress 1. The full-sync caller publishes the final state
        // after this returns.
        setSyncState(
            isBlockingBootstrapSync = false,
            isRunning = true,
            progress = 1f,
            message = "Remote refresh complete",
            errorMessage = null,
            canContinueOffline = true,
        )
        return true
    }


    /**
     * This is timing and logging only. The action's exceptions pass straight through, and nothing
     * is retried.
     */
    private suspend fun runPushStep(
        label: String,
        action: suspend () -> Unit,
    ) {
        val startedAt = OraClock.now().toEpochMilliseconds()
        action()
        val durationMs = OraClock.now().toEpochMilliseconds() - startedAt
        Logger.log("SyncEngineImpl: push step=$label durationMs=$durationMs", tag = "SyncEngineImpl")
    }

    /**
     * The action runs up to maxAttempts times. The delays between attempts are 2000 ms times the
     * attempt number, so the default of 3 waits 2 s and then 4 s, and maxAttempts 1 never waits.
     * An exception from the action is not caught and stops the retries. Concurrent groups can each
     * publish a failure, and the last one written stays in syncState.
     */
    private suspend fun runRefreshStep(
        label: String,
        maxAttempts: Int = 3,
        action: suspend () -> Boolean,
    ): Boolean {
        // Progress is captured before any attempt, so the failure state restores it even if other
        // groups published new progress meanwhile.
        val previousProgress = _syncState.value.progress
        repeat(maxAttempts) { attemptIndex ->
            val startedAt = OraClock.now().toEpochMilliseconds()
            val success = action()
            val durationMs = OraClock.now().toEpochMilliseconds() - startedAt
            Logger.log(
                "SyncEngineImpl: refresh step=$label " +
                    "attempt=${attemptIndex + 1} durationMs=$durationMs success=$success",
                tag = "SyncEngineImpl"
            )
            // This return leaves runRefreshStep itself, because repeat is inline. The later
            // attempts and the failure state are skipped.
            if (success) return true
            if (attemptIndex < maxAttempts - 1) {
                // Linear backoff between attempts
                val delayMs = 2000L * (attemptIndex + 1)
                delay(delayMs.milliseconds)
            }
        }

        // A final failure blocks offline continuation, and the label appears in the error text.
        // For example, a failed "suppliers" step gives "Failed to refresh suppliers from remote".
        setSyncState(
            isBlockingBootstrapSync = false,
            isRunning = false,
            progress = previousProgress,
            message = "Remote refresh failed",
            errorMessage = "Failed to refresh $label from remote",
            canContinueOffline = false,
        )
        return false
    }

    /**
     * The whole state is replaced on each call, and progress is clamped: 1.2 becomes 1.0 and -0.1
     * becomes 0.0. Internal visibility lets other code in the module publish state through this
     * engine.
     */
    internal fun setSyncState(
        isBlockingBootstrapSync: Boolean,
        isRunning: Boolean,
        progress: Float,
        message: String,
        errorMessage: String?,
        canContinueOffline: Boolean,
    ) {
        _syncState.value = com.garmenix.project.data.sync.models.SyncState(
            isBlockingBootstrapSync = isBlockingBootstrapSync,
            isRunning = isRunning,
            progress = progress.coerceIn(0f, 1f),
            message = message,
            errorMessage = errorMessage,
            canContinueOffline = canContinueOffline,
        )
    }

    /**
     * Returns true when any of business, roles or users has no local data or cannot be read.
     */
    override suspend fun shouldBootstrapFromRemote(businessId: String): Boolean =
        getMissingBootstrapCoreTables(businessId).isNotEmpty()

    /**
     * A blank id fails as FAILED_WITHOUT_CACHE without locking. If the core tables are already
     * present, the method returns READY without changing syncState. Otherwise it publishes a
     * blocking loading state, fetches the business, then users, then roles, and decides the result
     * from the local tables afterwards.
     */
    override suspend fun ensureEssentialsReady(businessId: String): EssentialsResult {
        if (businessId.isBlank()) return EssentialsResult.FAILED_WITHOUT_CACHE
        return essentialsMutex.withLock {
            if (getMissingBootstrapCoreTables(businessId).isEmpty()) {
                return@withLock EssentialsResult.READY
            }

            // Show a loading indicator while we fetch essentials
            setSyncState(
                isBlockingBootstrapSync = true,
                isRunning = true,
                progress = 0f,
                message = "Setting up your workspace...",
                errorMessage = null,
                canContinueOffline = false
            )

            try {
                // Fetch essentials sequentially
                pullCoordinator.pullBusinessInternal(businessId)
                pullCoordinator.pullUsersInternal(businessId)
                pullCoordinator.pullRolesInternal(businessId)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Logger.logError("SyncEngineImpl: essentials fetch failed:${e.message}", e)
            }

            // Readiness is judged from local tables, not from fetch outcomes. A fetch that threw
            // can still end as READY if the data was already present.
            val missingAfterFetch = getMissingBootstrapCoreTables(businessId)
            val hasCache = hasAnyLocalData(businessId)
            val isReady = missingAfterFetch.isEmpty()
            
            // The state is blocking only when the essentials are still missing and there is no
            // cache. For example, if roles are missing but orders exist locally, the state is
            // non-blocking, offline use is allowed, and the result is FAILED_WITH_CACHE.
            setSyncState(
                isBlockingBootstrapSync = !isReady && !hasCache,
                isRunning = false,
                progress = if (isReady) 1f else 0f,
                message = if (isReady) "Workspace ready" else "Unable to set up workspace",
                errorMessage = if (isReady) null else "Workspace essentials are unavailable",
                canContinueOffline = hasCache,
            )

            when {
                isReady -> EssentialsResult.READY
                hasCache -> EssentialsResult.FAILED_WITH_CACHE
                else -> EssentialsResult.FAILED_WITHOUT_CACHE
            }
        }
    }

    private data class BootstrapContextSnapshot(
        val activeBusinessId: String,
        val localUserId: String?,
    )

    private data class BootstrapAttemptResult(
        val isCriticalBootstrapSuccessful: Boolean,
        val fatalDispatchFailure: Boolean,
        val durationMs: Long,
    )


    /**
     * Devuelve las tablas núcleo del bootstrap local (business, roles y usuarios)
     * que todavía no tienen datos para el negocio.
     */
    private suspend fun getMissingBootstrapCoreTables(businessId: String): List<String> {
        /**
         * Tables are checked in the order business, roles, users, and the returned names keep that
         * order. A DataResult.Error counts the same as missing data, so a failed role query adds
         * "roles".
         */
        val missing = mutableListOf<String>()

        val businessResult = businessLocal.getBusinessById(businessId)
        val hasBusiness = when (businessResult) {
            is DataResult.Success -> businessResult.data != null
            is DataResult.Error -> false
        }
        if (!hasBusiness) missing += "business"

        val rolesResult = roleLocal.getRolesByBusinessId(businessId)
        val hasRoles = when (rolesResult) {
            is DataResult.Success -> rolesResult.data.isNotEmpty()
            is DataResult.Error -> false
        }
        if (!hasRoles) missing += "roles"

        val usersResult = userLocal.getUsersByBusinessId(businessId)
        val hasUsers = when (usersResult) {
            is DataResult.Success -> usersResult.data.isNotEmpty()
            is DataResult.Error -> false
        }
        if (!hasUsers) missing += "users"

        return missing
    }

    /**
     * Determina si la base local tiene cualquier información relevante del negocio.
     */
    private suspend fun hasAnyLocalData(businessId: String): Boolean {
        // All six queries run before the results are combined, so there is no early exit. An error
        // from any query counts as no data for that source, and roles are not consulted.
        val businessResult = businessLocal.getBusinessById(businessId)
        val hasBusiness = when (businessResult) {
            is DataResult.Success -> businessResult.data != null
            is DataResult.Error -> false
        }

        val ordersResult = orderLocal.getOrdersByBusinessId(businessId)
        val hasOrders = when (ordersResult) {
            is DataResult.Success -> ordersResult.data.isNotEmpty()
            is DataResult.Error -> false
        }

        val productsResult = productLocal.getProductsByBusinessId(businessId)
        val hasProducts = when (productsResult) {
            is DataResult.Success -> productsResult.data.isNotEmpty()
            is DataResult.Error -> false
        }

        val rawMaterialsResult = rawMaterialLocal.getRawMaterialsByBusinessId(businessId)
        val hasRawMaterials = when (rawMaterialsResult) {
            is DataResult.Success -> rawMaterialsResult.data.isNotEmpty()
            is DataResult.Error -> false
        }

        val facetFlowsResult = facetFlowLocal.getFacetFlowsByBusinessId(businessId)
        val hasFacetFlows = when (facetFlowsResult) {
            is DataResult.Success -> facetFlowsResult.data.isNotEmpty()
            is DataResult.Error -> false
        }

        val usersResult = userLocal.getUsersByBusinessId(businessId)
        val hasUsers = when (usersResult) {
            is DataResult.Success -> usersResult.data.isNotEmpty()
            is DataResult.Error -> false
        }

        // A single source is enough. For example, products present with every other query empty or
        // failing still returns true.
        return hasBusiness || hasOrders || hasProducts || hasRawMaterials || hasFacetFlows || hasUsers
    }

    /**
     * Ejecuta un paso de refresco que hace un pull delta a través del tracker de cursores.
     */
    @OptIn(ExperimentalTime::class)
    private suspend fun refreshRemoteDataDelta(
        cursorTracker: SyncCursorTracker,
        businessId: String,
        serverNow: Instant?,
        operationName: String,
        pull: suspend (Instant) -> Boolean
    ): Boolean {
        // The default three attempts apply here. operationName serves as both the tracker key and
        // the log and error label.
        return runRefreshStep(operationName) {
            // Here the pull callback receives an Instant from the tracker, unlike the table-gated
            // variant whose pull takes no argument. A full pull (no since) reads from the epoch.
            cursorTracker.pullDelta(
                businessId = businessId,
                key = operationName,
                serverNow = serverNow,
                pull = { since -> pull(since ?: FULL_PULL_SINCE) }
            )
        }
    }

    /**
     * Internal visibility lets other code in the module run a table-gated step. The table array
     * becomes a list for the tracker, and operationName is both the tracker key and the label in
     * the failure message.
     */
    @OptIn(ExperimentalTime::class)
    internal suspend fun refreshRemoteDataIfChanged(
        cursorTracker: SyncCursorTracker,
        businessId: String,
        serverNow: Instant?,
        operationName: String,
        tableNames: Array<String>,
        pull: suspend () -> Boolean
    ): Boolean {
        // The tracker decides from the listed tables whether to call pull. Its Boolean decides
        // retry or success in runRefreshStep.
        return runRefreshStep(operationName) {
            cursorTracker.pullIfChanged(
                businessId = businessId,
                key = operationName,
                tables = tableNames.toList(),
                serverNow = serverNow,
                pull = pull
            )
        }
    }

    /**
     * Clears the active sync job reference when the completed job is still the active one.
     */
    private fun onSyncAllCompleted(completedJob: Job, throwable: Throwable?) {
        if (activeSyncJob == completedJob) {
            activeSyncJob = null
        }
    }
}
