/*
 * Holds a 600 dp width constant and two composables that each render fixed label text.
 */
package com.garmenix.project.ui.screens.inventory.restock

import androidx.compose.runtime.Composable
import androidx.compose.material3.Text
import androidx.compose.ui.unit.dp

internal val RESTOCK_WIDE_BREAKPOINT = 600.dp

@Composable
internal fun RestockBuilderTitle() {
    Text("Restock request")
}

@Composable
internal fun ContinueButtonLabel() {
    Text("Continue to preview")
}
