package com.garmenix.project.ui.screens.admin.models

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Carries a segment handed over from elsewhere in admin into the Growth Console tab, which
 * observes it, applies it, and consumes it.
 */
class GrowthConsoleIntentRouter {

    /**
     * Holds at most one segment; a new request replaces any that has not been consumed.
     */
    private val _pendingNudge = MutableStateFlow<GrowthFilters?>(null)
    val pendingNudge: StateFlow<GrowthFilters?> = _pendingNudge.asStateFlow()

    fun requestNudge(filters: GrowthFilters) {
        _pendingNudge.value = filters
    }

    /**
     * A StateFlow replays its current value to new collectors, so the tab must clear it after
     * applying.
     */
    fun consume() {
        _pendingNudge.value = null
    }
}
