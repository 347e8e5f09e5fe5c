/*
 * Collects the stuck-change count for one business into state, and turns Retry now into a gate
 * retry plus a push request, reporting back through a snackbar event. Observe must run first,
 * because retryNow reads the business id that observe stored and returns silently without it.
 */
package com.garmenix.project.ui.screens.dashboard.synchealth

import cafe.adriel.voyager.core.model.screenModelScope

import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.data.sync.retry.SyncRetryGate
import com.garmenix.project.ui.utils.BaseScreenModel

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Observes how many changes are stuck in the sync retry gate and drives "Retry now":
 * retries them through the gate and requests an immediate push.
 */
class SyncHealthScreenModel(
    private val retryGate: SyncRetryGate,
    private val backgroundSyncManager: BackgroundSyncManager,
    private val networkMonitor: NetworkMonitor,
) : BaseScreenModel<SyncHealthUiState, SyncHealthAction, SyncHealthEvent>() {

    /**
     * The job and business id of the current stuck-count collection; retryNow does nothing while
     * the id is null.
     */
    private var observeJob: Job? = null
    private var observedBusinessId: String? = null

    override fun initState() = SyncHealthUiState()

    override fun onAction(action: SyncHealthAction) = when (action) {
        is SyncHealthAction.Observe -> observe(action.businessId)
        SyncHealthAction.RetryNow -> retryNow()
        SyncHealthAction.ConsumeEvent -> updateState { copy(event = null) }
    }

    private fun observe(businessId: String) {
        if (businessId.isBlank()) return
        // A repeated Observe for the same business is ignored while it is still collecting, and a
        // different id cancels the old collection so only one runs.
        if (observeJob?.isActive == true && observedBusinessId == businessId) return
        observeJob?.cancel()
        observedBusinessId = businessId
        observeJob = screenModelScope.launch {
            retryGate.observeStuckCount(businessId).collect { count ->
                updateState { copy(stuckCount = count) }
            }
        }
    }

    private fun retryNow() {
        val businessId = observedBusinessId ?: return
        // The count is read before launching, so 3 gives "Retrying 3 changes…" and 1 gives
        // "change".
        val stuck = state.value.stuckCount

        // When offline, nothing is retried and only the snackbar is set.
        if (!networkMonitor.isConnected.value) {
            updateState {
                copy(
                    event = SyncHealthEvent.ShowSnackbar(
                        "You're offline. These changes will upload when you're back " +
                            "online."
                    )
                )
            }
            return
        }

        screenModelScope.launch {
            retryGate.retryNow(businessId)
            // The push is requested only after the gate's retryNow returns, and the snackbar is
            // set only after both.
            backgroundSyncManager.requestPushNow("retry stuck changes")
            updateState {
                copy(
                    event = SyncHealthEvent.ShowSnackbar(
                        "Retrying ${stuck} ${if (stuck == 1) "change" else "changes"}…"
                    )
                )
            }
        }
    }
}
