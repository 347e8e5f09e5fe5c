/*
 * Loads admin feature-usage statistics for a selectable day window and keeps them refreshed as
 * growth data changes. Construction starts a visible load and a collector that turns repository
 * change signals into quiet reloads. User actions arrive through onAction. Every load goes through
 * load, which tracks a single job in loadJob and writes results into shared state with
 * updateState. Failures become an error plus a snackbar event that the UI clears with
 * ConsumeEvent.
 */
package com.garmenix.project.ui.screens.admin

import cafe.adriel.voyager.core.model.screenModelScope

import com.garmenix.project.Logger
import com.garmenix.project.domain.repositories.AdminRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.friendlyErrorMessage
import com.garmenix.project.ui.utils.BaseScreenModel

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.launch

/**
 * Starting day window, used as the default for the state's days.
 */
const val DEFAULT_USAGE_DAYS = 30

class AdminFeatureUsageScreenModel(
    private val adminRepository: AdminRepository,
) : BaseScreenModel<AdminFeatureUsageUiState, AdminFeatureUsageAction, AdminFeatureUsageEvent>() {

    /**
     * Holds the latest load coroutine, so load can cancel it or skip a quiet refresh while it
     * runs.
     */
    private var loadJob: Job? = null

    init {
        load()
        // Every growth change triggers a background refresh. The
        // `quiet = true` path drops any refresh hint that lands while
        // one's already running (see `load` below).
        screenModelScope.launch {
            adminRepository.growthChanges
                .conflate()
                .catch { Logger.logError("AdminFeatureUsageScreenModel: live updates stopped", it) }
                .collect {
                    load(quiet = true)
                    // Pauses after each reload, and with conflate, changes that arrive during the
                    // pause collapse into one later reload.
                    delay(LIVE_RELOAD_GAP)
                }
        }
    }

    override fun initState(): AdminFeatureUsageUiState = AdminFeatureUsageUiState()

    override fun onAction(action: AdminFeatureUsageAction) {
        when (action) {
            AdminFeatureUsageAction.Load -> load()
            is AdminFeatureUsageAction.SelectDays -> {
                // Picking the current window again does not trigger a reload.
                if (action.days == state.value.days) return
                // The state is updated first because load reads days from the state.
                updateState { copy(days = action.days) }
                load()
            }
            AdminFeatureUsageAction.ConsumeEvent -> updateState { copy(event = null) }
        }
    }

    // `quiet` reloads never cancel/replace an in-flight load and never
    // surface errors or the loading spinner.
    private fun load(quiet: Boolean = false) {
        // For example, a change signal that arrives during a user-started load is dropped, and
        // that load keeps running.
        if (quiet && loadJob?.isActive == true) return
        loadJob?.cancel()
        // Read before launching, so the request uses the window selected when load was called.
        val daysToLoad = state.value.days
        loadJob = screenModelScope.launch {
            if (!quiet) updateState { copy(isLoading = true, error = null) }
            when (val result = adminRepository.getFeatureUsage(daysToLoad)) {
                is DataResult.Success -> updateState {
                    // A quiet success also clears isLoading and replaces usage.
                    copy(isLoading = false, usage = result.data)
                }
                is DataResult.Error -> if (!quiet) {
                    val message = friendlyErrorMessage(result.message)
                    updateState {
                        copy(
                            isLoading = false,
                            error = message,
                            event = AdminFeatureUsageEvent.ShowSnackbar(
                                "Couldn't load feature usage. $message"
                            ),
                        )
                    }
                }
            }
        }
    }
}
