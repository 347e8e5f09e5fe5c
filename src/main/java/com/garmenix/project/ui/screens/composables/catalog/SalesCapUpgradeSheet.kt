/*
 * Shows a modal bottom sheet saying the free plan's daily sale limit is reached, with dailyCap
 * inserted into the subtitle; for example, 20 reads "The free plan completes 20 sales a day". "See
 * plans" calls onUpgradeClick. "Not now" and swiping the sheet away both call onDismiss. The sheet
 * never removes itself, so the caller must stop showing it.
 */
package com.garmenix.project.ui.screens.composables.catalog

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

/** Tells the cashier that today's free-tier sales cap of [dailyCap] is reached and offers the upgrade. */
@Composable
fun SalesCapUpgradeSheet(
    dailyCap: Int,
    onUpgradeClick: () -> Unit,
    onDismiss: () -> Unit,
) {
    val colors = oraSemanticColors()
    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = colors.card) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp).padding(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            SheetTitle("Daily sales limit reached", "The free plan completes $dailyCap sales a day", colors)
            Text(
                "Upgrade to keep selling today. Open orders stay saved until you can take payment.",
                color = colors.muted,
            )
            // enabled is fixed at true, so the upgrade button can always be pressed.
            SheetPrimaryButton(
                text = "See plans",
                enabled = true,
                colors = colors,
                onClick = onUpgradeClick,
                modifier = Modifier.fillMaxWidth(),
            )
            TextButton(onClick = onDismiss, modifier = Modifier.fillMaxWidth()) { Text(text = "Not now") }
        }
    }
}
