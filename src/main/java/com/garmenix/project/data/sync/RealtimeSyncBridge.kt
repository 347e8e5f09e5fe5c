package com.garmenix.project.data.sync

import com.garmenix.project.Logger
import com.garmenix.project.domain.repositories.sqldelight.BusinessLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.OrderLocalRepository
import com.garmenix.project.domain.repositories.supabase.OrderRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.sources.remote.supabase.sync.SyncChangeFeedNetworkDataSource
import com.garmenix.project.sources.remote.supabase.sync.SyncFeedEvent
import java.util.concurrent.CancellationException
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Subscribes to the Supabase Realtime change feed for active businesses and triggers a delta
 * pull for every table that reports a change.
 */
class RealtimeSyncBridge(
    private val orderRemote: OrderRepository,
    private val orderLocal: OrderLocalRepository,
    private val businessLocal: BusinessLocalRepository,
    private val changeFeed: SyncChangeFeedNetworkDataSource,
    private val syncEngine: SyncEngine,
) {
    /**
     * SupervisorJob keeps one failing session job from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /** Per active business: its change-feed channel, pull job, feed job and order-delete listener. */
    private class Session(
        val changedTables: Channel<String>,
        val pullJob: Job,
        var feedJob: Job,
        var orderDeleteJob: Job,
    )

    private val sessions = mutableMapOf<String, Session>()

    private val _status = MutableStateFlow(LiveSyncStatus())

    /** Live change-feed health. */
    val status: StateFlow<LiveSyncStatus> = _status.asStateFlow()

    fun start(businessId: String) {
        // Repeated starts for the same business are ignored. Call stopAll first to recreate the
        // session.
        if (sessions.containsKey(businessId)) {
            Logger.log("RealtimeSyncBridge: already active for $businessId", "RealtimeSyncBridge")
            return
        }
        Logger.log("RealtimeSyncBridge: starting for $businessId", "RealtimeSyncBridge")

        // Unbounded, so `send` from the feed collector never suspends, and a slow pull cannot
        // stall the socket or drop signals.
        val changedTables = Channel<String>(Channel.UNLIMITED)

        sessions[businessId] = Session(
            changedTables = changedTables,
            pullJob = launchPull(businessId, changedTables),
            feedJob = launchFeed(businessId, changedTables),
            orderDeleteJob = launchOrderDeletes(businessId),
        )
    }

    /**
     * Cancel the existing subscription jobs and resubscribe with a fresh change feed that
     * starts with a catch-up sweep over every watched table. The pull queue is preserved.
     */
    fun refresh() {
        // Only the feed and delete jobs are replaced here. The pull job and its channel are kept,
        // so queued tables are not lost.
        sessions.forEach { (businessId, session) ->
            Logger.log("RealtimeSyncBridge: refreshing for $businessId", "RealtimeSyncBridge")
            // Old jobs are cancelled immediately; their replacements wait for them to finish
            // before touching the socket, so a slow-to-die old job can never overlap the new
            // subscription or race it on the shared status flow.
            val staleFeed = session.feedJob
            val staleDeletes = session.orderDeleteJob
            staleFeed.cancel()
            staleDeletes.cancel()
            session.feedJob = launchFeed(businessId, session.changedTables, immediate = true, waitFor = staleFeed)
            session.orderDeleteJob = launchOrderDeletes(businessId, waitFor = staleDeletes)
        }
    }

    /**
     * Opens (and keeps reopening) one change feed for the business. After the feed ends or
     * fails it re-subscribes with backoff and first pushes every watched table into the pull
     * queue, since changes may have been missed while the feed was down.
     */
    private fun launchFeed(
        businessId: String,
        changedTables: Channel<String>,
        immediate: Boolean = false,
        waitFor: Job? = null,
    ): Job =
        scope.launch {
            // Blocks until the cancelled predecessor has fully finished before opening a new
            // subscription.
            waitFor?.join()
            var failures = 0
            // A first start skips the catch-up sweep, while a refresh asks for it. Every later
            // resubscribe sets it.
            var catchUp = immediate
            while (isActive) {
                // Recomputed on each loop pass, so a change to raw-material syncing takes effect
                // on the next resubscribe.
                val watched = watchedTables(businessId)
                if (catchUp) {
                    // Changes may have been missed while the socket was down — schedule a
                    // reconcile sweep over every watched table.
                    watched.forEach { changedTables.send(it) }
                }
                try {
                    changeFeed
                        .observeChangedTables(businessId, watched)
                        .collect { event ->
                            when (event) {
                                is SyncFeedEvent.Live -> {
                                    if (event.connected) failures = 0
                                    _status.update { it.copy(connected = event.connected) }
                                }
                                is SyncFeedEvent.Changed -> {
                                    failures = 0 // a data event proves the socket is alive
                                    changedTables.send(event.table)
                                }
                            }
                        }
                    Logger.log(
                        "RealtimeSyncBridge: change feed ended for $businessId — resubscribing",
                        "RealtimeSyncBridge",
                    )
                } catch (e: CancellationException) {
                    // Cancellation must propagate, otherwise the generic catch below would swallow
                    // it and the loop would keep resubscribing after cancel.
                    throw e
                } catch (e: Exception) {
                    Logger.logError(
                        "RealtimeSyncBridge: change feed error for $businessId: ${e.message}", e,
                    )
                }
                // Reached whether the feed ended normally or threw, so status never stays
                // connected while the loop is waiting to retry.
                _status.update { it.copy(connected = false) }
                // Counts a failure even when the feed ended without error, so repeated clean
                // closes also back off.
                failures++
                catchUp = true
                delay(resubscribeDelay(failures))
            }
        }

    /**
     * Single queue consumer: wait for a change signal, add a 1s quiet window, then pull every
     * table that fired in a single batched pull. Signals arriving during the delay are
     * coalesced into the same batch.
     */
    private fun launchPull(
        businessId: String,
        changedTables: Channel<String>,
    ): Job =
        scope.launch {
            // The loop ends when the channel is closed by stopAll. The job is also cancelled
            // there.
            for (first in changedTables) {
                delay(1_000L.milliseconds)
                val batch = mutableSetOf(first)
                // Drains whatever queued up during the quiet window without suspending. The set
                // collapses repeated signals for the same table into one pull.
                while (true) batch += changedTables.tryReceive().getOrNull() ?: break
                try {
                    syncEngine.pullChangedTables(businessId, batch)
                    // Only updated after a successful pull. On failure the batch is logged and
                    // dropped, and the next signal or catch-up sweep retries it.
                    _status.update { it.copy(lastChangeAt = OraClock.now()) }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Logger.logError("RealtimeSyncBridge: pull for $batch failed: ${e.message}", e)
                }
            }
        }

    /**
     * Listens for remote order deletions and removes the corresponding local row.
     */
    private fun launchOrderDeletes(businessId: String, waitFor: Job? = null): Job =
        scope.launch {
            // Waits for the cancelled listener to finish so two delete listeners never run
            // together.
            waitFor?.join()
            var failures = 0
            while (isActive) {
                try {
                    orderRemote.observeOrderDeletes(businessId).collect { deletedOrderId ->
                        failures = 0
                        Logger.log(
                            "RealtimeSyncBridge: order $deletedOrderId deleted remotely — removing locally",
                            "RealtimeSyncBridge",
                        )
                        orderLocal.deleteOrder(deletedOrderId)
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Logger.logError("RealtimeSyncBridge: order delete listener error for $businessId: ${e.message}", e)
                }
                // Stream ended or failed — resubscribe with backoff.
                failures++
                delay(resubscribeDelay(failures))
            }
        }

    /**
     * Tables watched by the change feed; raw_materials is added only when the business
     * syncs raw materials. Re-evaluated on every (re)subscribe.
     */
    private suspend fun watchedTables(businessId: String): List<String> =
        buildList {
            addAll(
                listOf(
                    "orders",
                    "order_items",
                    "payments",
                    "products",
                    "product_batches",
                    "product_updates",
                    "product_variants",
                    "product_selling_units",
                    "stock_adjustment_requests",
                    "return_approval_requests",
                    "customers",
                    "customer_settings",
                    "receipt_branding",
                    "regular_orders",
                    "expenses",
                    "expense_policies",
                    "cash_counts",
                    "cash_movements",
                    "order_returns",
                    "credit_ledger",
                ),
            )
            if (businessLocal.syncsRawMaterials(businessId)) add("raw_materials")
        }

    /** Exponential backoff from [RESUBSCRIBE_BASE_DELAY], capped at [RESUBSCRIBE_MAX_DELAY]. */
    private fun resubscribeDelay(failures: Int): Duration =
        RESUBSCRIBE_BASE_DELAY * minOf(1 shl minOf(failures - 1, 5), (RESUBSCRIBE_MAX_DELAY / RESUBSCRIBE_BASE_DELAY).toInt())

    fun stopAll() {
        sessions.values.forEach { s ->
            s.feedJob.cancel()
            s.orderDeleteJob.cancel()
            s.pullJob.cancel()
            s.changedTables.close()
        }
        // Clearing the map lets start create fresh sessions afterwards.
        sessions.clear()
        // Resets status to its defaults so observers don't see a stale connected flag or pull
        // time.
        _status.value = LiveSyncStatus()
        Logger.log("RealtimeSyncBridge: stopped all", "RealtimeSyncBridge")
    }
}
