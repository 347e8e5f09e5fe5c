package com.garmenix.project.ui.screens.stocktracker

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garmenix.project.ui.screens.composables.common.MoneyAdaptiveLayout
import com.garmenix.project.ui.screens.stocktracker.models.StockTrackerCallbacks

/**
 * Picks the phone or desktop layout. On phones the selected change opens in a sheet; the desktop
 * layout shows it in its own side panel.
 */
@Composable
fun StockTrackerContent(
    state: StockTrackerUiState,
    callbacks: StockTrackerCallbacks,
) {
    MoneyAdaptiveLayout(
        compact = {
            BoxWithConstraints(Modifier.fillMaxSize()) {
                // 600dp or more on the phone layout counts as tablet portrait, with the period in
                // the top bar.
                StockTrackerPhoneContent(state = state, callbacks = callbacks, periodInTopBar = maxWidth >= 600.dp)
            }
            state.selected?.let { change -> StockTrackerDetailSheet(change, state, callbacks) }
        },
        wide = { StockTrackerDesktopContent(state = state, callbacks = callbacks) },
    )
}
