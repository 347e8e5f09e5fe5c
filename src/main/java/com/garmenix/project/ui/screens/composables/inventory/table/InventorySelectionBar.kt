/*
 * Shows a bar for acting on selected inventory rows: the selection count, optional "Select all"
 * and "Cancel" buttons, and a "⋯" button that opens a menu of bulk actions. Whether the menu is
 * open is the only state kept here. Each menu action closes the menu first and then calls the
 * caller's callback, so the caller owns the selection and does the work.
 */
package com.garmenix.project.ui.screens.composables.inventory.table

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.garmenix.project.ui.screens.composables.common.MenuActionItem
import com.garmenix.project.ui.screens.composables.common.MoneyDropdownMenu

/**
 * Passing null for onSelectAll hides that button. canRestock affects only the restock item, not
 * merge or delete.
 */
@Composable
fun InventorySelectionBar(
    selectedCount: Int,
    onCancel: () -> Unit,
    onSelectAll: (() -> Unit)? = null,
    onMerge: () -> Unit,
    onDelete: () -> Unit,
    onRestock: () -> Unit,
    modifier: Modifier = Modifier,
    horizontalPadding: Dp = 16.dp,
    canRestock: Boolean = true,
) {
    // The remembered flag survives recomposition and is cleared by dismissing the menu or choosing
    // any item.
    var menuExpanded by remember { mutableStateOf(false) }

    Surface(
        modifier = modifier.fillMaxWidth(),
        tonalElevation = 3.dp,
        shadowElevation = 3.dp,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = horizontalPadding, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // With softWrap off and one line allowed, a long count is cut with an ellipsis instead
            // of growing the bar's height.
            Text(
                text = "$selectedCount selected",
                style = MaterialTheme.typography.labelLarge,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1,
            )
            // The weighted spacer takes the leftover width, so the buttons after it sit at the end
            // of the row.
            Spacer(Modifier.weight(1f))
            if (onSelectAll != null) {
                TextButton(onClick = onSelectAll) { Text("Select all") }
            }
            TextButton(onClick = onCancel) { Text("Cancel") }

            Box {
                Button(onClick = { menuExpanded = true }) {
                    Text("⋯")
                }
                MoneyDropdownMenu(
                    expanded = menuExpanded,
                    onDismiss = { menuExpanded = false },
                ) {
                    // Merge needs at least two rows; a count of 1 leaves it disabled.
                    MenuActionItem(
                        label = "Merge into variant product",
                        enabled = selectedCount >= 2,
                        onClick = {
                            menuExpanded = false
                            onMerge()
                        },
                    )
                    // Restock needs one or more rows and canRestock true; a count of 0 disables it
                    // even when canRestock is true.
                    MenuActionItem(
                        label = "Create restock request",
                        enabled = selectedCount >= 1 && canRestock,
                        onClick = {
                            menuExpanded = false
                            onRestock()
                        },
                    )
                    HorizontalDivider()
                    // No enabled flag is passed here, so the shown code puts no count condition on
                    // Delete.
                    MenuActionItem(
                        label = "Delete",
                        destructive = true,
                        onClick = {
                            menuExpanded = false
                            onDelete()
                        },
                    )
                }
            }
        }
    }
}
