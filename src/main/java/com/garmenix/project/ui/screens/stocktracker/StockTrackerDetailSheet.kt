/*
 * Shows one stock change in a full-height modal bottom sheet, with a title, the detail content and
 * a Close action stacked in a scrolling column. Dismissing the sheet, by the system dismiss
 * request or by pressing Close, sends a Select(null) action through the callbacks. The sheet
 * therefore closes by clearing the selection in the screen state, not through its own local state.
 */
package com.garmenix.project.ui.screens.stocktracker

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garmenix.project.ui.screens.composables.common.sheet.SheetTextActions
import com.garmenix.project.ui.screens.composables.common.sheet.SheetTitle
import com.garmenix.project.ui.screens.stocktracker.models.StockChange
import com.garmenix.project.ui.screens.stocktracker.models.StockTrackerCallbacks
import com.garmenix.project.ui.theme.oraSemanticColors

@Composable
fun StockTrackerDetailSheet(
    change: StockChange,
    state: StockTrackerUiState,
    callbacks: StockTrackerCallbacks
) {
    val colors = oraSemanticColors()
    // Keyed on callbacks, so the sheet and the Close button share one stable dismiss lambda across
    // recompositions until the callbacks object changes.
    val onDismiss = remember(callbacks) {
        {
            callbacks.onAction(StockTrackerAction.Select(null))
        }
    }
    // skipPartiallyExpanded makes the sheet open fully, with no half-height stop.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = colors.card
    ) {
        // The scroll lets tall detail content fit inside the sheet, and navigationBarsPadding
        // keeps the Close action above the system navigation bar.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(start = 20.dp, top = 0.dp, end = 20.dp, bottom = 20.dp)
                .navigationBarsPadding(),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // The product name is the heading and the change kind's label is the secondary line.
            SheetTitle(change.productName, change.kind.label, colors)
            StockTrackerDetailContent(change, state, callbacks)
            SheetTextActions(colors, "Close", onDismiss)
        }
    }
}
