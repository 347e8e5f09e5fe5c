/*
 * Shows a modal bottom sheet with a title, a short pitch, a button that calls onUpgrade and a "Not
 * now" button that calls onDismiss. The same onDismiss also runs when the sheet asks to close, for
 * example on a swipe down or a tap outside, so every way out reaches the caller through one
 * callback.
 */
package com.garmenix.project.ui.screens.composables.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garmenix.project.ui.screens.composables.common.sheet.SheetPrimaryButton
import com.garmenix.project.ui.screens.composables.common.sheet.SheetTitle
import com.garmenix.project.ui.theme.oraSemanticColors

/** Explains that the monthly orders chart is part of the Growth plan. */
@Composable
fun ChartMonthlyUpgradeSheet(onUpgrade: () -> Unit, onDismiss: () -> Unit) {
    // Read once, so the sheet background, the title and the button all use the same palette.
    val colors = oraSemanticColors()
    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = colors.card) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp).padding(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            SheetTitle("Monthly view", "Part of the Growth plan", colors)
            Text(
                "See your orders month by month to spot your busy and quiet seasons.",
                color = colors.muted,
            )
            // onUpgrade alone does not close the sheet; the caller decides whether to hide it.
            SheetPrimaryButton(
                text = "See the Growth plan",
                enabled = true,
                colors = colors,
                onClick = onUpgrade,
                modifier = Modifier.fillMaxWidth(),
            )
            TextButton(onClick = onDismiss, modifier = Modifier.fillMaxWidth()) { Text("Not now") }
        }
    }
}
