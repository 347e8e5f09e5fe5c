/*
 * Decides which pull-to-refresh hint to show, a pending-changes banner or a one-time first-use
 * hint, and publishes it into UI state. Start launches one observing coroutine per
 * businessId:userId pair. After an initial delay, it reloads the pending count when sync state or
 * connectivity changes, and on a periodic tick. Plain fields shared by that coroutine and the
 * action handlers feed publish. Dismiss and Pulled lower the dismissed count or mark the
 * first-time hint seen, then republish.
 */
package com.garmenix.project.ui.screens.composables.common.pullhint

import kotlin.time.DurationUnit
import kotlin.time.toDuration
import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.data.sync.SyncEngine
import com.garmenix.project.domain.preference.OnboardingPreferenceManager
import com.garmenix.project.ui.utils.BaseScreenModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

/** Stable key for the pull-to-refresh hint. */
const val PULL_REFRESH_HINT_KEY = "pull_refresh_hint"

/** Delay before the first hint is shown. */
internal val FIRST_HINT_DELAY = 1.5.toDuration(DurationUnit.SECONDS)

/** Interval between re-checks of a pending hint. */
internal val PENDING_RECHECK_INTERVAL = 15.toDuration(DurationUnit.SECONDS)

class PullRefreshHintScreenModel(
    private val onboardingPreferenceManager: OnboardingPreferenceManager,
    private val syncEngine: SyncEngine,
    private val backgroundSyncManager: BackgroundSyncManager,
    private val networkMonitor: NetworkMonitor,
) : BaseScreenModel<PullRefreshHintUiState, PullRefreshHintAction, PullRefreshHintEvent>() {

    // Together with observedKey, lets a repeated Start for the same key recheck instead of
    // restarting the collection.
    private var observeJob: Job? = null
    private var observedKey: String? = null

    private var userId: String = ""
    private var firstTimeEligible = false

    private var pendingCount = 0
    // Pending count recorded when the pending banner was dismissed; the banner returns only once
    // pendingCount exceeds it, e.g. dismissed at 3, shown again at 4.
    private var dismissedPendingCount = 0
    private var isSyncing = false
    private var isOnline = true

    override fun initState(): PullRefreshHintUiState {
        return PullRefreshHintUiState()
    }

    override fun onAction(action: PullRefreshHintAction) {
        when (action) {
            is PullRefreshHintAction.Start ->
                start(action.businessId, action.userId, action.tourScreenKey)
            PullRefreshHintAction.Dismiss -> dismiss()
            PullRefreshHintAction.Pulled -> pulled()
            PullRefreshHintAction.ConsumeEvent -> updateState { it.copy(event = null) }
        }
    }

    private fun start(businessId: String, userId: String, tourScreenKey: String) {
        // Blank ids start nothing, so no hint is ever published for them.
        if (businessId.isBlank() || userId.isBlank()) return

        val key = "$businessId:$userId"
        if (observeJob?.isActive == true && observedKey == key) {
            // Same inputs — just recheck immediately.
            screenModelScope.launch {
                dropFirstTimeHintIfSeenElsewhere()
                publish()
            }
            return
        }

        // The old collector is cancelled before the shared fields are reset for the new key.
        observeJob?.cancel()
        observedKey = key
        // A dismissal made for a previous key does not carry over to the new one.
        dismissedPendingCount = 0
        this.userId = userId

        observeJob = screenModelScope.launch {
            // Eligible only if the hint hasn't been seen yet, tips are enabled and the
            // screen's own tour has already been seen.
            firstTimeEligible =
                !onboardingPreferenceManager.hasSeenTour(PULL_REFRESH_HINT_KEY, userId) &&
                    onboardingPreferenceManager.areTipsEnabled(userId) &&
                    onboardingPreferenceManager.hasSeenTour(tourScreenKey, userId)

            // Until this delay passes, the state keeps its initial value with no hint.
            delay(FIRST_HINT_DELAY)

            // combine emits only after every source has emitted once; recheckTicks emits at once,
            // so the first pass waits only on sync state and connectivity.
            combine(
                backgroundSyncManager.syncState.map { it.isRunning }.distinctUntilChanged(),
                networkMonitor.isConnected,
                recheckTicks(),
            ) { syncing, online, _ -> syncing to online }
                .collect { (syncing, online) ->
                    isSyncing = syncing
                    isOnline = online
                    // While a sync runs, the last count is kept, and publish hides the pending
                    // banner anyway.
                    if (!syncing) {
                        pendingCount = syncEngine.getPendingChangesCount(businessId)
                    }
                    // When the pending count drops below the dismissed count, lower it so
                    // that new local changes re-arm the hint.
                    if (pendingCount < dismissedPendingCount) {
                        // E.g. dismissed at 5 and a sync drops pending to 0, so this becomes 0;
                        // one new change then gives 1 > 0 and re-shows the banner.
                        dismissedPendingCount = pendingCount
                    }
                    dropFirstTimeHintIfSeenElsewhere()
                    publish()
                }
        }
    }

    /** Drops the first-time hint if it has since been marked as seen elsewhere. */
    private suspend fun dropFirstTimeHintIfSeenElsewhere() {
        if (firstTimeEligible && onboardingPreferenceManager.hasSeenTour(PULL_REFRESH_HINT_KEY, userId)) {
            firstTimeEligible = false
        }
    }

    /**
     * Emits at startup and then on a fixed interval so the pending-changes threshold is
     * re-checked periodically without an explicit re-subscribe.
     */
    private fun recheckTicks(): Flow<Unit> = flow {
        // Runs until the collecting coroutine is cancelled with observeJob or the screen model
        // scope.
        while (true) {
            emit(Unit)
            delay(PENDING_RECHECK_INTERVAL)
        }
    }

    private fun dismiss() {
        when (state.value.hint) {
            PullRefreshHintKind.PENDING_CHANGES -> dismissedPendingCount = pendingCount
            PullRefreshHintKind.FIRST_TIME -> markFirstTimeHintSeen()
            null -> Unit
        }
        publish()
    }

    private fun pulled() {
        // Any pull marks the first-time hint seen while still eligible, whichever hint is showing.
        markFirstTimeHintSeen()
        publish()
    }

    private fun markFirstTimeHintSeen() {
        if (!firstTimeEligible) return
        firstTimeEligible = false
        val currentUserId = userId
        // The id is copied before launching, so the write uses the user current at dismissal.
        if (currentUserId.isBlank()) return
        screenModelScope.launch {
            onboardingPreferenceManager.markTourSeen(PULL_REFRESH_HINT_KEY, currentUserId)
        }
    }

    private fun publish() {
        // Pending changes win over the first-time hint. E.g. online, not syncing, pending 2,
        // dismissed 0 gives PENDING_CHANGES even if firstTimeEligible.
        val hint = when {
            isOnline && !isSyncing && pendingCount > dismissedPendingCount ->
                PullRefreshHintKind.PENDING_CHANGES
            firstTimeEligible -> PullRefreshHintKind.FIRST_TIME
            else -> null
        }
        // The count is published even when the hint is null or FIRST_TIME.
        updateState { it.copy(hint = hint, pendingChangeCount = pendingCount) }
    }

}
