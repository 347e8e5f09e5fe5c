/*
 * Renders the orders export control by delegating to the shared ExportButton. The button is tagged
 * with ORDERS_EXPORT_TARGET through tourTarget so the onboarding code can find it.
 */
package com.garmenix.project.ui.screens.composables.order

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.garmenix.project.ui.screens.composables.common.ExportButton
import com.garmenix.project.ui.screens.onboarding.ORDERS_EXPORT_TARGET
import com.garmenix.project.ui.screens.onboarding.tourTarget

@Composable
fun OrderExportButton(
    isCompact: Boolean,
    onClick: () -> Unit
) {
    // The label is only shown outside the compact layout
    ExportButton(
        onClick = onClick,
        modifier = Modifier.tourTarget(ORDERS_EXPORT_TARGET),
        showLabel = !isCompact,
        label = "Export orders"
    )
}
