/*
 * Builds the message for a destructive confirm dialog over a pending batch of inventory items and
 * passes it, with the caller's callbacks, to OraConfirmDialog. The wording depends on the item
 * count and on whether every item is a product.
 */
package com.garmenix.project.ui.screens.composables.inventory

import androidx.compose.runtime.Composable
import com.garmenix.project.domain.models.supabase.inventory.InventoryDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.ui.screens.composables.common.OraConfirmDialog

/**
 * Caps how many names the multi-item message lists.
 */
private const val MAX_LISTED_NAMES = 5

@Composable
fun InventoryContentDeleteConfirmationDialog(
    pendingDeleteItems: List<InventoryDomain>,
    onDismiss: () -> Unit,
    onConfirmDelete: () -> Unit
) {
    val count = pendingDeleteItems.size
    // Past sales and stock history are kept only when every pending item is a product.
    val keepsHistory = pendingDeleteItems.all { it is ProductDomain }

    // An empty list takes the else branch and reads "Delete these 0 items?" with the kept-history
    // note, since all on an empty list is true.
    val message: String = if (count == 1) {
        val history = if (keepsHistory) " Its past sales and stock history are kept." else " This can't be undone."
        "Delete \"${pendingDeleteItems.first().name}\"?$history"
    } else {
        val history = if (keepsHistory) " Their past sales and stock history are kept." else " This can't be undone."
        val listed = pendingDeleteItems.take(MAX_LISTED_NAMES)
            .joinToString("\n") { "• ${it.name}" }
        // For 8 items, five names are listed and this adds "• and 3 more".
        val more = if (count > MAX_LISTED_NAMES) "\n• and ${count - MAX_LISTED_NAMES} more" else ""
        "Delete these $count items?$history\n\n$listed$more"
    }

    // For a batch, the confirm label repeats the count, such as "Delete 8".
    OraConfirmDialog(
        title = "Confirm deletion",
        message = message,
        confirmLabel = if (count == 1) "Delete" else "Delete $count",
        onConfirm = onConfirmDelete,
        onDismiss = onDismiss,
        destructive = true
    )
}
