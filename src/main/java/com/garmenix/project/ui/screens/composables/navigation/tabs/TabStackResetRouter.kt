package com.garmenix.project.ui.screens.composables.navigation.tabs

import cafe.adriel.voyager.navigator.tab.Tab
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Carries "start this tab over" requests to the tab's own navigator: [TabRootNavigator] of a
 * requested tab replaces its stack with the tab's root screen, then consumes the request.
 */
class TabStackResetRouter {
    private val pending = MutableStateFlow<Set<Tab>>(emptySet())

    /** Tabs whose stack waits to be reset. */
    val pendingResets: StateFlow<Set<Tab>> = pending.asStateFlow()

    fun requestReset(tab: Tab) = pending.update { it + tab }

    fun consume(tab: Tab) = pending.update { it - tab }
}
