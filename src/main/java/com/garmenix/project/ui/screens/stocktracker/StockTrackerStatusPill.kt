/*
 * Renders a stock change status as an OraPill that shows the status label and takes its colors
 * from the status tint.
 */
package com.garmenix.project.ui.screens.stocktracker

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.garmenix.project.ui.screens.composables.common.OraPill
import com.garmenix.project.ui.screens.stocktracker.models.StockChangeStatus
import com.garmenix.project.ui.screens.stocktracker.utils.tint
import com.garmenix.project.ui.theme.oraSemanticColors

/** Status pill, colored by the tint of the given status */
@Composable
fun StockTrackerStatusPill(status: StockChangeStatus, modifier: Modifier = Modifier) {
    // tint returns a pair: the first value is the foreground and the second is the background.
    // Both are resolved against the current theme's oraSemanticColors().
    val (fg, bg) = status.tint(oraSemanticColors())
    OraPill(text = status.label, foreground = fg, background = bg, modifier = modifier)
}
