/*
 * Draws a per-row overflow menu: the icon button sets a local open flag, and the dropdown lists
 * only the entries that apply to this change. Every entry clears that flag before calling out.
 * Approve sends an action straight to callbacks.onAction, while Reject and Revert pass a
 * StockTrackerConfirm of the matching kind to callbacks.onConfirm. Whether Approve and Reject can
 * be shown depends on the change and isOwner; Revert also depends on the current time.
 */
package com.garmenix.project.ui.screens.stocktracker

import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Undo
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.ui.screens.composables.common.MenuActionItem
import com.garmenix.project.ui.screens.composables.common.MoneyDropdownMenu
import com.garmenix.project.ui.screens.stocktracker.models.StockChange
import com.garmenix.project.ui.screens.stocktracker.models.StockTrackerCallbacks
import com.garmenix.project.ui.screens.stocktracker.models.StockTrackerConfirm
import com.garmenix.project.ui.screens.stocktracker.models.StockTrackerConfirmKind
import com.garmenix.project.ui.screens.stocktracker.utils.canDecide
import com.garmenix.project.ui.screens.stocktracker.utils.canRevert
import com.garmenix.project.ui.theme.oraSemanticColors

/** The per-row actions menu. Reject and revert entries confirm before firing. */
@Composable
fun StockTrackerRowMenu(
    change: StockChange,
    isOwner: Boolean,
    callbacks: StockTrackerCallbacks,
) {
    val semantics = oraSemanticColors()
    // The flag is remembered per composition, so it survives recomposition but starts closed again
    // whenever this row re-enters composition.
    var open by remember { mutableStateOf(false) }
    Box {
        IconButton(onClick = { open = true }) {
            Icon(
                Icons.Default.MoreVert, contentDescription = "Actions for ${change.productName}",
                tint = semantics.muted,
            )
        }
        // Dismissing by tapping outside routes through onDismiss, which resets the same flag the
        // entries clear.
        MoneyDropdownMenu(expanded = open, onDismiss = { open = false }) {
            // The inventory entry appears only when the host supplies onOpenInventory, and it
            // passes the product id rather than the change id.
            callbacks.onOpenInventory?.let { openInventory ->
                MenuActionItem("Open in Inventory", { open = false; openInventory(change.productId) }, Icons.Default.Inventory2)
            }
            // One canDecide check governs Approve and Reject together, so both appear or neither
            // does.
            if (change.canDecide(isOwner)) {
                MenuActionItem(
                    "Approve", { open = false; callbacks.onAction(StockTrackerAction.Approve(change.id)) },
                    Icons.Default.Check,
                )
                MenuActionItem(
                    "Reject", { open = false; callbacks.onConfirm(StockTrackerConfirm(change, StockTrackerConfirmKind.REJECT)) },
                    Icons.Default.Close, destructive = true,
                )
            }
            // OraClock.now() is read whenever this block composes, so whether Revert shows depends
            // on the time the menu content is drawn, not on when the row first appeared.
            if (change.canRevert(isOwner, OraClock.now())) {
                MenuActionItem(
                    "Revert correction",
                    { open = false; callbacks.onConfirm(StockTrackerConfirm(change, StockTrackerConfirmKind.REVERT)) },
                    Icons.AutoMirrored.Filled.Undo, destructive = true,
                )
            }
        }
    }
}
