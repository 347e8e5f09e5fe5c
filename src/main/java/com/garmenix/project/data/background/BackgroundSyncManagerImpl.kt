/*
 * Runs background syncs for the current business. Three triggers feed `requestSyncNow`: the stored
 * business id, connectivity changes and an hourly timer. Every request goes through `request()`,
 * which uses a non-blocking `requestMutex` so only one sync job runs at a time. Requests that
 * arrive while a job runs are folded into pending fields and get one follow-up run inside that
 * job. Each run does either a full pull (`syncAll`) or a push of pending changes, and publishes
 * its progress to `syncState`. Requests return null until `start` has seen a non-blank business
 * id.
 */
package com.garmenix.project.data.background

import com.garmenix.project.Logger
import com.garmenix.project.analytics.AnalyticsEvent
import com.garmenix.project.analytics.AnalyticsTracker
import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.RetryManager
import com.garmenix.project.data.sync.SyncEngine
import com.garmenix.project.data.sync.retry.SyncRetryGate
import com.garmenix.project.domain.preference.AppPreferenceManager
import com.garmenix.project.domain.time.OraClock
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

private const val TAG = "BackgroundSyncManager"
private const val DEFAULT_SYNC_INTERVAL_MS = 3600000L
private const val FULL_SYNC_COOLDOWN_MS = 30000L
/**
 * The reason that `requestUserSyncNow` passes on. Because it goes through `requestSyncNow`, a user
 * refresh is still subject to the pull cooldown.
 */
private const val USER_PULL_TO_REFRESH_REASON = "user-pull-to-refresh"

class BackgroundSyncManagerImpl(
    private val preferenceManager: AppPreferenceManager,
    private val networkMonitor: NetworkMonitor,
    private val syncEngine: SyncEngine,
    private val retryManager: RetryManager,
    private val analyticsTracker: AnalyticsTracker,
    private val retryGate: SyncRetryGate,
) : BackgroundSyncManager {

    /**
     * `SupervisorJob` keeps one failing child from cancelling the scope. `stop` cancels only the
     * children, so the scope can be reused by a later `start`.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val runReporter = SyncRunReporter(analyticsTracker)
    /**
     * Held for the whole run loop of a sync job, including its follow-up iteration.
     */
    private val syncMutex = Mutex()
    /**
     * Locked with `tryLock` in `request()` on the caller's side, and unlocked only in the launched
     * job's `finally`. If it is held, a run is in flight.
     */
    private val requestMutex = Mutex()
    /**
     * An empty value means no business. Every request returns null while it is blank.
     */
    private val currentBusinessId = MutableStateFlow("")
    /**
     * Handed to coalesced callers so they can join the in-flight run. That includes its follow-up
     * iteration, which runs in the same job.
     */
    private val activeSyncJob = MutableStateFlow<Job?>(null)

    // Coalescing state for requests that arrive while a sync is already in
    // flight (i.e. while requestMutex is held).
    private val resyncRequested = MutableStateFlow(false)
    /**
     * The last coalesced reason wins.
     */
    private val pendingReason = MutableStateFlow("")
    /**
     * OR-ed across coalesced requests, so one pull request is not lost among push-only requests.
     */
    private val pendingPull = MutableStateFlow(false)

    // Time of the last successful full sync. A requestSyncNow landing within
    // COOLDOWN_MS of it only pushes pending changes instead of pulling again.
    private var lastFullSyncAtMs = 0L
    private val _syncState = MutableStateFlow(BackgroundSyncState())
    override val syncState: StateFlow<BackgroundSyncState> = _syncState
    private var started = false
    private var platformHandle: PlatformBackgroundSyncHandle? = null
    /**
     * Null until the first connectivity value arrives, so the initial state never counts as a
     * transition.
     */
    private var wasConnected: Boolean? = null
    /**
     * A key of the form `businessId:message` for the last failure sent to analytics. It is reset
     * on success.
     */
    private var lastReportedSyncFailure: String? = null

    override fun start() {
        // Calling `start` again does nothing until `stop` resets the flag.
        if (started) return
        started = true

        platformHandle = registerPlatformBackgroundSync {
            requestSyncNow("platform background request")
        }

        scope.launch {
            // `collectLatest` cancels handling of the previous id when a new one arrives.
            preferenceManager.readBusinessId()
                .distinctUntilChanged()
                .collectLatest { businessId ->
                    val trimmedBusinessId = businessId.orEmpty().trim()
                    // A null or blank id clears the context, which also cancels any active job.
                    if (trimmedBusinessId.isBlank()) {
                        clearCurrentBusinessContext()
                        return@collectLatest
                    }

                    currentBusinessId.value = trimmedBusinessId
                    
                    if (trimmedBusinessId.isNotBlank()) {
                        if (networkMonitor.isConnected.value) {
                            // When offline, nothing is requested here. The connectivity collector
                            // requests a sync once the network returns.
                            requestSyncNow("business available")
                        }
                    }
                }
        }

        scope.launch {
            networkMonitor.isConnected.collect { connected ->
                val previouslyConnected = wasConnected
                wasConnected = connected
                // `WentOffline` is tracked only on a true-to-false change, with the retry queue
                // depth at that moment.
                if (previouslyConnected == true && !connected) {
                    analyticsTracker.track(
                        AnalyticsEvent.WentOffline(queueDepth = retryManager.pendingCount.value.toInt()),
                    )
                }
                if (!connected) return@collect
                
                // Only sync when transitioning from disconnected to connected
                if (previouslyConnected == false && currentBusinessId.value.isNotBlank()) {
                    // A connect at startup (`previouslyConnected == null`) does not trigger this.
                    // Only a false-to-true change does.
                    requestSyncNow("network restored")
                }
            }
        }

        // Periodic background sync every hour
        scope.launch {
            while (true) {
                // The delay runs before the check, so the first periodic request comes one hour
                // after `start`.
                delay(60 * 60 * 1000) // 1 hour
                if (currentBusinessId.value.isNotBlank() && networkMonitor.isConnected.value) {
                    requestSyncNow("periodic")
                }
            }
        }
    }

    /**
     * Cancels the collectors, the timer and the active job. The job's `finally` still releases
     * `requestMutex`.
     */
    override fun stop() {
        platformHandle?.close()
        platformHandle = null
        started = false
        activeSyncJob.value?.cancel()
        activeSyncJob.value = null
        scope.coroutineContext.cancelChildren()
    }

    /**
     * Clears the pending follow-up fields so a running job will not rerun for the old business. It
     * also resets `syncState` to its idle defaults.
     */
    override fun clearCurrentBusinessContext() {
        currentBusinessId.value = ""
        resyncRequested.value = false
        pendingReason.value = ""
        pendingPull.value = false
        activeSyncJob.value?.cancel()
        activeSyncJob.value = null
        _syncState.value = BackgroundSyncState()
    }

    // Within the cooldown after a full sync, only pending changes are pushed.
    override fun requestSyncNow(reason: String): Job? {
        // Example: with the last full sync at 1,000,000 ms and now at 1,020,000 ms, the gap is
        // 20,000 ms, which is under 30,000, so only a push runs. At 1,031,000 ms the gap is 31,000
        // ms, so a full pull runs. `lastFullSyncAtMs` starts at 0, so the first request pulls.
        val coolingDown = OraClock.now().toEpochMilliseconds() - lastFullSyncAtMs < COOLDOWN_MS
        return request(reason, !coolingDown)
    }

    // Lets any pending retry for the business run right away, then requests a
    // sync and waits for it.
    override fun requestUserSyncNow(): Job? {
        val businessId = currentBusinessId.value.trim()
        if (businessId.isBlank()) return null
        // `retryNow` runs before the sync request. If `requestSyncNow` returns null, for example
        // when offline, this job ends right after the retry.
        return scope.launch {
            retryGate.retryNow(businessId)
            requestSyncNow(USER_PULL_TO_REFRESH_REASON)?.join()
        }
    }

    // Goes through the same request() coalescing as requestSyncNow, but never
    // pulls.
    override fun requestPushNow(reason: String): Job? = request(reason, pull = false)

    private fun request(reason: String, pull: Boolean): Job? {
        val businessId = currentBusinessId.value.trim()
        if (businessId.isBlank()) return null
        if (!networkMonitor.isConnected.value) return null

        // When the lock is already held, this request is merged into the running job instead of
        // launching a second one.
        if (!requestMutex.tryLock()) {
            // A sync is already in flight: fold this request into one follow-up run.
            pendingReason.value = reason
            pendingPull.value = pendingPull.value || pull
            resyncRequested.value = true
            Logger.log("BackgroundSyncManager: requestSyncNow ($reason) coalesced into the in-flight sync", tag = "BackgroundSyncManager")
            return activeSyncJob.value?.takeIf { it.isActive }
        }

        // `ATOMIC` lets the body start even if the job is cancelled first, so the `finally` always
        // unlocks `requestMutex`.
        val job = scope.launch(start = CoroutineStart.ATOMIC) {
            try {
                syncMutex.withLock {
                    var currentReason = reason
                    var currentPull = pull
                    var reran = false
                    var pulled = false
                    while (true) {
                        // The flags are cleared at the top of each iteration. Only requests that
                        // arrive during this iteration can cause a follow-up.
                        resyncRequested.value = false
                        pendingPull.value = false
                        val latestBusinessId = currentBusinessId.value.trim()
                        // Stops when the context was cleared, the device went offline or the job
                        // was cancelled.
                        if (latestBusinessId.isBlank() || !networkMonitor.isConnected.value || !isActive) break

                        _syncState.value = _syncState.value.copy(
                            isRunning = true,
                            outcome = BackgroundSyncOutcome.RUNNING,
                            lastAttemptAt = OraClock.now(),
                            lastReason = currentReason,
                            lastMessage = "Syncing in background",
                            lastError = null,
                        )
                        try {
                            if (currentPull) {
                                runReporter.start()
                                syncEngine.syncAll(latestBusinessId)
                                runReporter.finish(succeeded = true)
                                // The cooldown clock starts only after a successful pull. Pushes
                                // and failures leave it unchanged.
                                lastFullSyncAtMs = OraClock.now().toEpochMilliseconds()
                                pulled = true
                            } else {
                                syncEngine.pushPendingChanges(latestBusinessId)
                            }
                            lastReportedSyncFailure = null
                            _syncState.value = _syncState.value.copy(
                                isRunning = false,
                                outcome = BackgroundSyncOutcome.SUCCESS,
                                lastSuccessfulAt = OraClock.now(),
                                lastMessage = "Background sync complete",
                                lastError = null,
                            )
                        } catch (e: Exception) {
                            // The reporter is finished before a cancellation is rethrown, so every
                            // `start` gets a matching `finish`.
                            if (currentPull) {
                                runReporter.finish(succeeded = false)
                            }
                            if (e is CancellationException) throw e
                            // Example: two failures in a row for business `b1`, both with the
                            // message "timeout", produce the key `b1:timeout` twice, so analytics
                            // gets only one `SyncFailed`.
                            val dedupeKey = "$latestBusinessId:${e.message ?: e::class.simpleName}"
                            if (dedupeKey != lastReportedSyncFailure) {
                                analyticsTracker.track(
                                    AnalyticsEvent.SyncFailed(
                                        reason = e.message ?: "sync_failed",
                                        queueDepth = retryManager.pendingCount.value.toInt(),
                                    ),
                                )
                                lastReportedSyncFailure = dedupeKey
                            }
                            _syncState.value = _syncState.value.copy(
                                isRunning = false,
                                outcome = BackgroundSyncOutcome.FAILED,
                                lastMessage = "Background sync failed",
                                lastError = e.message,
                            )
                        }

                        // Requests coalesced during this run get a single follow-up run,
                        // which only pulls if this run has not already pulled.
                        if (resyncRequested.value && !reran) {
                            reran = true
                            currentReason = pendingReason.value
                            // Example: if this run pulled and a coalesced request also asked for a
                            // pull, the follow-up only pushes.
                            currentPull = pendingPull.value && !pulled
                            Logger.log(
                                "BackgroundSyncManager: requestSyncNow re-running for coalesced request ($currentReason) pull=$currentPull",
                                tag = "BackgroundSyncManager",
                            )
                            continue
                        }
                        break
                    }
                }
            } finally {
                requestMutex.unlock()
                // Requests coalesced during the follow-up run are chained here into a fresh
                // `request()` call with a new job. That happens only if this job was not
                // cancelled.
                if (isActive && resyncRequested.value) {
                    request(pendingReason.value, pendingPull.value)
                }
            }
        }
        activeSyncJob.value = job
        job.invokeOnCompletion {
            // A newer job, such as the one launched from the `finally` above, may already have
            // replaced this one, so the field is cleared only if it still holds this job.
            if (activeSyncJob.value == job) {
                activeSyncJob.value = null
            }
        }
        return job
    }

    private companion object {
        /**
         * 30 s, which is 30,000 ms.
         */
        const val COOLDOWN_MS = 30 * 1000L
    }
}
