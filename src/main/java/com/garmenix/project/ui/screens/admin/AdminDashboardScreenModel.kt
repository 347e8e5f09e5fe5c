/*
 * Holds the admin dashboard's state: loaded stats, filters, a set of selected business ids, an
 * error message and a one-shot event. UI actions arrive through onAction, which either edits state
 * directly or calls loadStats, the selection helpers or openComposer. Every selection path is
 * narrowed to the nudgeable ids from the last loaded stats, so nothing can be selected before
 * stats load. Growth-change signals from the repository trigger throttled reloads. The composer
 * opens by setting an event, which the UI clears with ConsumeEvent.
 */
package com.garmenix.project.ui.screens.admin

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.Logger
import com.garmenix.project.domain.repositories.AdminRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.friendlyErrorMessage
import com.garmenix.project.ui.screens.admin.models.templateKeyFor
import com.garmenix.project.ui.utils.BaseScreenModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.launch

class AdminDashboardScreenModel(
    private val adminRepository: AdminRepository,
) : BaseScreenModel<AdminDashboardUiState, AdminDashboardAction, AdminDashboardEvent>() {

    /**
     * The first load starts at once; the collector below only adds reloads when growth signals
     * arrive.
     */
    init {
        loadStats()
        // reload the dashboard whenever the server reports growth changes
        screenModelScope.launch {
            adminRepository.growthChanges
                .conflate()
                .catch { e -> Logger.logError("AdminDashboardScreenModel: live updates stopped", e) }
                .collect {
                    loadStats()
                    // LIVE_RELOAD_GAP is three seconds.
                    delay(LIVE_RELOAD_GAP)
                }
        }
    }

    override fun initState() = AdminDashboardUiState()

    override fun onAction(action: AdminDashboardAction) {
        when (action) {
            AdminDashboardAction.Load -> loadStats()

            is AdminDashboardAction.ApplyFilters ->
                updateState { it.copy(filters = action.filters) }

            is AdminDashboardAction.ToggleBusiness -> toggleBusiness(action.businessId)

            is AdminDashboardAction.SelectBusinesses -> selectBusinesses(action.businessIds)

            AdminDashboardAction.ClearSelection ->
                updateState { it.copy(selectedBusinessIds = emptySet()) }

            is AdminDashboardAction.NudgeBusinesses -> openComposer(action.businessIds)

            // The selection is cleared before reloading because the reload's intersection would
            // otherwise keep ids that are still nudgeable.
            AdminDashboardAction.NudgeSent -> {
                updateState { it.copy(selectedBusinessIds = emptySet()) }
                loadStats()
            }

            AdminDashboardAction.DismissError -> updateState { it.copy(error = null) }

            // The UI sends this once it has handled the event, so the event is not acted on again.
            AdminDashboardAction.ConsumeEvent -> updateState { it.copy(event = null) }
        }
    }

    fun loadStats() {
        screenModelScope.launch {
            // isLoading is true only when no stats exist yet, so a reload keeps showing the old
            // stats; any earlier error is cleared.
            updateState { it.copy(isLoading = it.stats == null, error = null) }

            when (val result = adminRepository.getStats()) {
                is DataResult.Success -> updateState {
                    val nudgeable = result.data.businesses
                        .filter { business -> business.canNudge }
                        .map { business -> business.businessId }
                        .toSet()

                    it.copy(
                        isLoading = false,
                        stats = result.data,
                        // eligibility can lapse between loads — never keep a
                        // selection that is no longer nudgeable
                        selectedBusinessIds = it.selectedBusinessIds intersect nudgeable,
                    )
                }

                is DataResult.Error -> updateState {
                    it.copy(
                        isLoading = false,
                        error = friendlyErrorMessage(result.message),
                    )
                }
            }
        }
    }

    // only ever know nudge eligibility from a loaded roster — an unknown
    // business must not be selectable
    private fun nudgeableIds() = state.value.stats?.businesses.orEmpty()
        .filter { business -> business.canNudge }
        .map { business -> business.businessId }
        .toSet()

    private fun toggleBusiness(businessId: String) {
        // An id that is not nudgeable, or any id before stats load, leaves the selection
        // unchanged.
        if (businessId !in nudgeableIds()) return

        updateState { state ->
            state.copy(
                selectedBusinessIds = if (businessId in state.selectedBusinessIds) {
                    state.selectedBusinessIds - businessId
                } else {
                    state.selectedBusinessIds + businessId
                },
            )
        }
    }

    private fun selectBusinesses(businessIds: Set<String>) {
        updateState {
            // This replaces the whole selection; e.g. ids {a, b, c} with nudgeable {a, c} give {a,
            // c}.
            it.copy(selectedBusinessIds = businessIds intersect nudgeableIds())
        }
    }

    private fun openComposer(businessIds: Set<String>) {
        val nudgeable = businessIds intersect nudgeableIds()
        // An empty intersection sends no event, so the composer never opens with no recipients.
        if (nudgeable.isEmpty()) return

        // The event carries the filtered ids, the filters' segment key and a template key built
        // from stats, filters, ids and the current epoch milliseconds.
        updateState {
            it.copy(
                event = AdminDashboardEvent.OpenNudgeComposer(
                    nudgeable,
                    it.filters.segmentKey,
                    it.stats.templateKeyFor(
                        it.filters,
                        nudgeable,
                        OraClock.now().toEpochMilliseconds(),
                    ),
                ),
            )
        }
    }
}
