/*
 * Builds the confirmation text for rejecting or reverting a stock correction and shows it in a
 * destructive OraConfirmDialog, passing the caller's callbacks through unchanged.
 */
package com.garmenix.project.ui.screens.stocktracker

import androidx.compose.runtime.Composable
import com.garmenix.project.ui.screens.composables.common.OraConfirmDialog
import com.garmenix.project.ui.screens.stocktracker.models.StockTrackerConfirm
import com.garmenix.project.ui.screens.stocktracker.models.StockTrackerConfirmKind

@Composable
fun StockTrackerConfirmDialog(
    confirm: StockTrackerConfirm,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    val change = confirm.change
    // The when returns title, message and button label as one Triple, which is destructured into
    // three vals; as an expression it must cover every StockTrackerConfirmKind.
    val (title, message, action) = when (confirm.kind) {
        StockTrackerConfirmKind.REJECT -> Triple(
            "Reject this correction?",
            "${change.productName} stays at ${change.before}. The person who asked " +
                "will see it was rejected.",
            "Reject",
        )
        StockTrackerConfirmKind.REVERT -> Triple(
            "Revert this correction?",
            "${change.productName} goes back to ${change.before} and the change is marked " +
                "as reverted.",
            "Revert",
        )
    }

    OraConfirmDialog(
        title = title,
        message = message,
        confirmLabel = action,
        onConfirm = onConfirm,
        onDismiss = onDismiss,
        destructive = true,
    )
}
