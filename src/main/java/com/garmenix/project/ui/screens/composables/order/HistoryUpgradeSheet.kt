/*
 * Works out which plan widens a history window and shows it in a bottom sheet.
 * historyUpgradeTarget maps the current window in days to the next tier, and null stands for
 * unlimited history on both the input and output sides. windowText turns either window into words.
 * HistoryUpgradeSheet shows both windows for a locked date and passes the two choices back. The
 * sheet needs a non-null target, which historyUpgradeTarget returns only for a limited window.
 */
package com.garmenix.project.ui.screens.composables.order

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garmenix.project.ui.screens.composables.common.sheet.SheetPrimaryButton
import com.garmenix.project.ui.screens.composables.common.sheet.SheetTitle
import com.garmenix.project.ui.theme.oraSemanticColors
import kotlinx.datetime.LocalDate

/** The next plan up from a history window: its name and the window it opens (null: all history). */
data class HistoryUpgradeTarget(val tierName: String, val windowDays: Int?)

/**
 * The plan that widens [historyWindowDays] (Free 1 day, Starter 7, Growth 90, Pro unlimited), or
 * null when history is already unlimited.
 */
fun historyUpgradeTarget(historyWindowDays: Int?): HistoryUpgradeTarget? = when {
    /**
     * Branches are checked from the top, so each threshold is exclusive. A window of 1 gives
     * Starter (7), 7 gives Growth (90), 30 gives Growth, and 90 or more gives Pro (unlimited). A
     * window of zero or a negative window also gives Starter.
     */
    historyWindowDays == null -> null
    historyWindowDays < 7 -> HistoryUpgradeTarget("Starter", 7)
    historyWindowDays < 90 -> HistoryUpgradeTarget("Growth", 90)
    else -> HistoryUpgradeTarget("Pro", null)
}

/**
 * A window of 1 reads "today only", 7 reads "the last 7 days", and null reads "all of your
 * history".
 */
private fun windowText(days: Int?): String = when (days) {
    null -> "all of your history"
    1 -> "today only"
    else -> "the last $days days"
}

/** Explains that [date] is outside the plan's history window and offers the plan that opens it. */
@Composable
fun HistoryUpgradeSheet(
    date: LocalDate,
    historyWindowDays: Int?,
    target: HistoryUpgradeTarget,
    onUpgrade: () -> Unit,
    onDismiss: () -> Unit,
) {
    // A swipe or a tap outside the sheet calls onDismiss, the same callback as the Not now button.
    val colors = oraSemanticColors()
    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = colors.card) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp).padding(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                Surface(shape = MaterialTheme.shapes.small, color = MaterialTheme.colorScheme.primaryContainer) {
                    Icon(
                        imageVector = Icons.Filled.Lock,
                        contentDescription = null,
                        modifier = Modifier.padding(8.dp).size(16.dp),
                        tint = MaterialTheme.colorScheme.onPrimaryContainer,
                    )
                }
                // The date prints through LocalDate's ISO year-month-day text. With a window of 1,
                // the subtitle reads "Your plan shows today only".
                SheetTitle("$date is locked", "Your plan shows ${windowText(historyWindowDays)}", colors)
            }
            // For a Starter target this reads "The Starter plan shows the last 7 days.", and for
            // Pro it reads "all of your history".
            Text(
                "The ${target.tierName} plan shows ${windowText(target.windowDays)}.",
                color = colors.muted,
            )
            // The button is always enabled; it only hands the tap to onUpgrade and does not close
            // the sheet itself.
            SheetPrimaryButton(
                text = "See the ${target.tierName} plan",
                enabled = true,
                colors = colors,
                onClick = onUpgrade,
                modifier = Modifier.fillMaxWidth(),
            )
            // Not now calls the same onDismiss as a swipe-away, so the caller cannot tell the two
            // apart.
            TextButton(onClick = onDismiss, modifier = Modifier.fillMaxWidth()) { Text(text = "Not now") }
        }
    }
}
