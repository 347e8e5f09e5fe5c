/*
 * Builds the action row for an inventory screen header. On wide layouts it shows inline text
 * buttons; on narrow layouts it folds those actions into a dropdown menu. InventoryHeaderActions
 * decides which actions exist from canAddInventory and the nullable callbacks. It then sends each
 * action either to InventoryHeaderTextAction or into an InventoryMenuItem list that
 * InventoryManageMenu draws. The menu's open state lives only inside InventoryManageMenu and is
 * cleared before any item's callback runs, while InventoryEditQuantitiesAction is a separate
 * button that the header row never places.
 */
package com.garmenix.project.ui.screens.composables.inventory

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material3.Badge
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.garmenix.project.ui.screens.composables.common.DropdownFilterPill
import com.garmenix.project.ui.screens.composables.common.MenuActionItem
import com.garmenix.project.ui.screens.composables.common.MoneyDropdownMenu
import com.garmenix.project.ui.screens.onboarding.INVENTORY_ADD_TARGET
import com.garmenix.project.ui.screens.onboarding.INVENTORY_CATEGORIES_TARGET
import com.garmenix.project.ui.screens.onboarding.INVENTORY_MANAGE_MENU_TARGET
import com.garmenix.project.ui.screens.onboarding.INVENTORY_RESTOCK_TARGET
import com.garmenix.project.ui.screens.onboarding.INVENTORY_SUPPLIERS_TARGET
import com.garmenix.project.ui.screens.onboarding.tourTarget

@Composable
fun InventoryHeaderActions(
    isWide: Boolean,
    canAddInventory: Boolean,
    pendingRestockCount: Int,
    onAddClick: () -> Unit,
    onOpenCategoryManager: (() -> Unit)? = null,
    onOpenSupplierManager: (() -> Unit)? = null,
    onOpenRestockRequests: (() -> Unit)? = null,
    onExportClick: (() -> Unit)? = null
) {
    // When canAddInventory is false, all three management callbacks become null, so no inline
    // button, promoted button or menu entry appears for them; export is not gated this way.
    val effectiveCategoryManager = if (canAddInventory) onOpenCategoryManager else null
    val effectiveSupplierManager = if (canAddInventory) onOpenSupplierManager else null
    val effectiveRestockRequests = if (canAddInventory) onOpenRestockRequests else null
    // On narrow layouts, pending restock requests get their own button instead of hiding in the menu.
    val showPromotedRestock = !isWide &&
        effectiveRestockRequests != null &&
        pendingRestockCount > 0

    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Managers appear inline only here; the buildList below adds them to the menu only when
        // isWide is false, so each one shows up in exactly one of the two places.
        if (isWide) {
            if (effectiveCategoryManager != null) {
                InventoryHeaderTextAction(
                    icon = Icons.Default.Category,
                    label = "Categories",
                    onClick = effectiveCategoryManager,
                    modifier = Modifier.tourTarget(INVENTORY_CATEGORIES_TARGET)
                )
            }
            if (effectiveSupplierManager != null) {
                InventoryHeaderTextAction(
                    icon = Icons.Default.LocalShipping,
                    label = "Suppliers",
                    onClick = effectiveSupplierManager,
                    modifier = Modifier.tourTarget(INVENTORY_SUPPLIERS_TARGET)
                )
            }
            if (effectiveRestockRequests != null) {
                // A pending count of zero or less draws no badge, because
                // InventoryHeaderTextAction checks for a positive count.
                InventoryHeaderTextAction(
                    icon = Icons.Default.Inventory2,
                    label = "Restock requests",
                    onClick = effectiveRestockRequests,
                    badgeCount = pendingRestockCount,
                    modifier = Modifier.tourTarget(INVENTORY_RESTOCK_TARGET)
                )
            }
        }

        // Example: narrow, restock callback present, 3 pending gives an outlined "Restock" button
        // with badge 3, and the menu also lists "Restock requests (3)". With 0 pending, only the
        // menu entry remains.
        if (showPromotedRestock) {
            OutlinedButton(
                onClick = effectiveRestockRequests,
                modifier = Modifier.tourTarget(INVENTORY_RESTOCK_TARGET)
            ) {
                Icon(
                    Icons.Default.Inventory2,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp)
                )
                Spacer(Modifier.width(6.dp))
                Text("Restock", maxLines = 1, softWrap = false)
                Spacer(Modifier.width(6.dp))
                // The badge prints the raw count, which showPromotedRestock guarantees is above
                // zero.
                Badge { Text(pendingRestockCount.toString()) }
            }
        }

        // Order matters: manager entries come first and export last, because InventoryManageMenu
        // puts its divider just before the Download entry.
        val manageItems = buildList {
            if (!isWide) {
                if (effectiveCategoryManager != null) {
                    add(InventoryMenuItem(Icons.Default.Category, "Manage categories", effectiveCategoryManager))
                }
                if (effectiveSupplierManager != null) {
                    add(InventoryMenuItem(Icons.Default.LocalShipping, "Suppliers", effectiveSupplierManager))
                }
                if (effectiveRestockRequests != null) {
                    // Example: 5 pending gives "Restock requests (5)", and 0 gives the plain
                    // label.
                    val restockLabel = if (pendingRestockCount > 0) {
                        "Restock requests ($pendingRestockCount)"
                    } else {
                        "Restock requests"
                    }
                    add(InventoryMenuItem(Icons.Default.Inventory2, restockLabel, effectiveRestockRequests))
                }
            }
            if (onExportClick != null) {
                // Export ignores both canAddInventory and isWide, so on a wide layout it can be
                // the menu's only entry.
                add(InventoryMenuItem(Icons.Default.Download, "Export to Excel", onExportClick))
            }
        }

        if (manageItems.isNotEmpty()) {
            // Example: wide with only export gives a "More" menu holding that one item; narrow
            // gives "Manage". Only the narrow menu gets the tour target, since on wide layouts the
            // managers carry their own targets.
            val menuLabel = if (isWide) "More" else "Manage"
            InventoryManageMenu(
                label = menuLabel,
                items = manageItems,
                modifier = if (isWide) Modifier else Modifier.tourTarget(INVENTORY_MANAGE_MENU_TARGET)
            )
        }

        // Without permission the Add button is omitted entirely rather than disabled.
        if (canAddInventory) {
            Button(
                onClick = onAddClick,
                modifier = Modifier.tourTarget(INVENTORY_ADD_TARGET)
            ) {
                Icon(Icons.Default.Add, contentDescription = null, modifier = Modifier.size(18.dp))
                Spacer(Modifier.width(6.dp))
                Text("Add Inventory")
            }
        }
    }
}

/**
 * Standalone outlined button; the caller decides where it goes, since InventoryHeaderActions does
 * not use it.
 */
@Composable
fun InventoryEditQuantitiesAction(
    onClick: () -> Unit
) {
    OutlinedButton(onClick = onClick) {
        Icon(Icons.Default.Edit, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(6.dp))
        Text("Edit quantities")
    }
}

@Composable
private fun InventoryHeaderTextAction(
    icon: ImageVector,
    label: String,
    onClick: () -> Unit,
    badgeCount: Int = 0,
    modifier: Modifier = Modifier
) {
    // Uses the muted onSurfaceVariant colour so these wide-layout actions look quieter than the
    // filled Add button.
    TextButton(
        onClick = onClick,
        modifier = modifier,
        colors = ButtonDefaults.textButtonColors(
            contentColor = MaterialTheme.colorScheme.onSurfaceVariant
        )
    ) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(6.dp))
        // Single line with no wrapping keeps the label from breaking inside a crowded row.
        Text(label, maxLines = 1, softWrap = false)
        // The default of 0 means Categories and Suppliers never show a badge; only the restock
        // action passes a count.
        if (badgeCount > 0) {
            Spacer(Modifier.width(6.dp))
            Badge { Text(badgeCount.toString()) }
        }
    }
}

@Composable
private fun InventoryManageMenu(
    label: String,
    items: List<InventoryMenuItem>,
    modifier: Modifier = Modifier
) {
    // remember keeps the open flag across recompositions, and each menu instance holds its own
    // flag.
    var expanded by remember { mutableStateOf(false) }
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        DropdownFilterPill(
            label = label,
            onClick = { expanded = true },
            emphasizeLabel = true
        )
        MoneyDropdownMenu(
            expanded = expanded,
            onDismiss = { expanded = false }
        ) {
            items.forEachIndexed { index, item ->
                if (index > 0 && item.icon == Icons.Default.Download) {
                    HorizontalDivider()
                }
                // The wrapper closes the menu before running the item's callback, so the menu is
                // already dismissed when that action opens a manager or starts an export.
                MenuActionItem(
                    label = item.label,
                    icon = item.icon,
                    onClick = {
                        expanded = false
                        item.onClick()
                    }
                )
            }
        }
    }
}

/** One entry of the inventory manage menu. */
private data class InventoryMenuItem(
    val icon: ImageVector,
    val label: String,
    val onClick: () -> Unit,
)
