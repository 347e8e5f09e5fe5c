/*
 * Describes one action by label, icon and click callback; primary defaults to false.
 */
package com.garmenix.project.ui.screens.composables.inventory.detailsheet

import androidx.compose.ui.graphics.vector.ImageVector

internal data class ActionItem(
        val label: String,
        val icon: ImageVector,
        val onClick: () -> Unit,
        val primary: Boolean = false
)
