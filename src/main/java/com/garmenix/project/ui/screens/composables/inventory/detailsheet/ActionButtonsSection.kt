/*
 * Builds the action area of an inventory detail sheet from the caller's permission flags and the
 * item's kind, as a list of ActionItem entries laid out two per row, followed by a full-width
 * delete button when allowed. If nothing is permitted, a read-only notice is shown instead and the
 * function returns early. The buttons only invoke the callbacks passed in, and the function keeps
 * no state of its own.
 */
package com.garmenix.project.ui.screens.composables.inventory.detailsheet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Numbers
import androidx.compose.material.icons.filled.PriceChange
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.domain.models.supabase.inventory.InventoryDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain

/**
 * Action buttons for the inventory detail sheet.
 *
 * Layout strategy:
 *   - Context-specific actions: 2-per-row grid
 *   - Delete: full-width, outlined in the error color
 */
@Composable
fun ActionButtonsSection(
    item: InventoryDomain,
    onRestock: () -> Unit,
    onAdjustStock: () -> Unit,
    onAdjustPrice: () -> Unit,
    onFullEdit: () -> Unit,
    onDelete: () -> Unit,
    isLargeScreen: Boolean,
    canRestock: Boolean,
    canAdjustStock: Boolean,
    canAdjustPrice: Boolean,
    canFullEdit: Boolean,
    canDelete: Boolean,
) {
    // Products with a non-null variantParentId get the variant label; every other item, including
    // ones that are not products, gets "Delete Item".
    val deleteLabel = if (item is ProductDomain && item.variantParentId != null) {
        "Delete Variant"
    } else {
        "Delete Item"
    }

    // The order of additions sets the grid position: with every flag true on a non-service
    // product, the rows are [Restock, Adjust Stock] and [Adjust Price, Full Edit].
    val contextActions = buildList {
        // Restock is withheld from expenses and from products flagged isService, whatever
        // canRestock says.
        if (item !is ExpenseDomain &&
            canRestock &&
            !(item is ProductDomain && item.isService)
        ) {
            add(ActionItem("Restock", Icons.Default.AddCircle, onRestock))
        }
        // Uses the same exclusion as Restock, so the two stock actions always appear or vanish
        // together when their flags match.
        if (item !is ExpenseDomain &&
            canAdjustStock &&
            !(item is ProductDomain && item.isService)
        ) {
            add(ActionItem("Adjust Stock", Icons.Default.Numbers, onAdjustStock))
        }
        // This action depends only on the permission, so it also appears for expenses and
        // services.
        if (canAdjustPrice) {
            add(ActionItem("Adjust Price", Icons.Default.PriceChange, onAdjustPrice))
        }
        // Full Edit is the only entry marked primary, which makes it render as a filled Button
        // rather than an outlined one.
        if (canFullEdit) {
            add(ActionItem("Full Edit", Icons.Default.Edit, onFullEdit, primary = true))
        }
    }

    // Both checks are needed, because an empty action list with canDelete true still shows the
    // delete button.
    if (contextActions.isEmpty() && !canDelete) {
        Text(
            "You can view this item, but this role cannot edit inventory.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        return
    }

    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // chunked(2) yields pairs and, for an odd count, a final single. For example, three
        // actions give rows of 2 and 1.
        contextActions.chunked(2).forEach { row ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                row.forEach { action ->
                    if (action.primary) {
                        // weight(1f) on each button in a pair splits the row width equally.
                        Button(
                            onClick  = action.onClick,
                            modifier = Modifier.weight(1f),
                        ) {
                            Icon(action.icon, null, Modifier.size(18.dp))
                            Spacer(Modifier.width(6.dp))
                            Text(action.label)
                        }
                    } else {
                        OutlinedButton(
                            onClick  = action.onClick,
                            modifier = Modifier.weight(1f),
                            colors   = ButtonDefaults.outlinedButtonColors(
                                containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f),
                                contentColor = MaterialTheme.colorScheme.primary,
                            ),
                            border = sheetOutlineBorder(),
                        ) {
                            Icon(action.icon, null, Modifier.size(18.dp))
                            Spacer(Modifier.width(6.dp))
                            Text(action.label)
                        }
                    }
                }
                // A lone last button would otherwise stretch across the row. This weighted spacer
                // takes the other half, so the button keeps half width and lines up with the pairs
                // above.
                if (row.size == 1) Spacer(Modifier.weight(1f))
            }
        }

        if (canDelete) {
            // The divider only separates delete from the context actions. When delete is the only
            // button, it is skipped.
            if (contextActions.isNotEmpty()) {
                HorizontalDivider()
            }
            // The error content color and the half-alpha error border set this destructive action
            // apart from the context buttons.
            OutlinedButton(
                onClick  = onDelete,
                modifier = Modifier.fillMaxWidth(),
                colors   = ButtonDefaults.outlinedButtonColors(
                    contentColor = MaterialTheme.colorScheme.error,
                ),
                border = androidx.compose.foundation.BorderStroke(
                    1.dp, MaterialTheme.colorScheme.error.copy(alpha = 0.5f)
                ),
            ) {
                Icon(Icons.Default.Delete, null, Modifier.size(18.dp))
                Spacer(Modifier.width(6.dp))
                Text(deleteLabel)
            }
        }
    }
}
