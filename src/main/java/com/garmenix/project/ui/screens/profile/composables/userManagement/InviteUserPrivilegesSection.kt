/*
 * Renders the privilege editor used when inviting a user. It is a controlled view over one
 * DomainPrivileges value: it holds no state of its own and reads every checkbox state from the
 * passed object. On each tap it hands the caller a copy with exactly one field changed through
 * onPrivilegesChange, so the screen only changes after the caller stores that copy and recomposes
 * with it. Seven top-level flags head the groups; six of them reveal an indented list of finer
 * flags while set, and View Reports has none. When editing is not allowed, only the heading and a
 * fixed message are drawn.
 */
package com.garmenix.project.ui.screens.profile.composables.userManagement

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garmenix.project.domain.models.supabase.DomainPrivileges

// Draws the privileges heading, then a checkbox row for each privilege group (orders, inventory,
// payments, users, reports, settings, sales), with the individual privileges shown beneath a group
// when it is enabled.
@Composable
fun InviteUserPrivilegesSection(
    canEditPrivileges: Boolean,
    domainPrivileges: DomainPrivileges,
    onPrivilegesChange: (DomainPrivileges) -> Unit
) {
    // The heading is emitted before the permission check, so it appears in both the read-only and
    // the editable case. It and the Column below are placed directly into whatever layout the
    // caller wraps around this function, which adds no container of its own.
    Text(
        text = "Privileges",
        style = MaterialTheme.typography.titleSmall,
        fontWeight = FontWeight.Medium
    )

    // With canEditPrivileges false no checkbox is composed at all, so onPrivilegesChange cannot be
    // called from this branch and the passed domainPrivileges is never read.
    if (canEditPrivileges.not()) {
        // The message is a constant string shown whenever canEditPrivileges is false; it is not
        // built from any parameter and does not reflect the current flag values.
        Text(
            text = "Kitchen Staff uses a fixed kitchen workflow and does not require additional privileges.",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )

        // The early return ends composition of this function here, so everything below runs only
        // when editing is allowed.
        return
    }

    // The outer column spaces group rows and their expanded lists 8 dp apart, while each nested
    // list uses a tighter 4 dp, which keeps sub-items visually grouped under their heading row.
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Orders Management
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Toggling a group flag changes only manageOrders; the eight order sub-flags keep
            // their values. Unchecking the group hides them without clearing them, and rechecking
            // shows them again as they were. For example, with ordersView true, unchecking and
            // then rechecking Manage Orders still shows View orders ticked, and ordersView stays
            // true in the object the caller holds the whole time.
            Checkbox(
                checked = domainPrivileges.manageOrders,
                onCheckedChange = { checked ->
                    onPrivilegesChange(domainPrivileges.copy(manageOrders = checked))
                }
            )
            // The 8 dp spacer separates the checkbox from its label; the same Checkbox, Spacer and
            // Text pattern repeats for each of the seven group rows.
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = "Manage Orders",
                style = MaterialTheme.typography.bodyMedium
            )
        }

        // The sub-list is composed only while the group flag in the passed object is true. It
        // therefore appears or disappears on the recomposition after the caller stores the copy
        // sent from the checkbox above, not at the moment of the tap.
        if (domainPrivileges.manageOrders) {
            // The 32 dp start padding indents the sub-checkboxes under their group row, and the
            // same indent is used for every expanded group.
            Column(
                modifier = Modifier.padding(start = 32.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // InventoryPrivilegeCheckbox is used for the sub-items of every group, not only
                // inventory. Each call passes a label, the current flag and a lambda that copies
                // domainPrivileges with that one flag replaced. Tapping View orders while
                // ordersView is false sends copy(ordersView = true), with manageOrders and every
                // other field unchanged.
                InventoryPrivilegeCheckbox(
                    label = "View orders",
                    checked = domainPrivileges.ordersView,
                    onCheckedChange = { checked ->
                        onPrivilegesChange(
                            domainPrivileges.copy(ordersView = checked)
                        )
                    }
                )
                InventoryPrivilegeCheckbox(
                    label = "Create orders",
                    checked = domainPrivileges.ordersCreate,
                    onCheckedChange = { checked ->
                        onPrivilegesChange(domainPrivileges.copy(ordersCreate = checked))
                    }
                )
                InventoryPrivilegeCheckbox(
                    label = "Update orders",
                    checked = domainPrivileges.ordersUpdate,
                    onCheckedChange = { checked ->
                        onPrivilegesChange(domainPrivileges.copy(ordersUpdate = checked))
                    }
                )
                InventoryPrivilegeCheckbox(
                    label = "Cancel orders",
                    checked = domainPrivileges.ordersCancel,
                    onCheckedChange = { checked ->
                        onPrivilegesChange(domainPrivileges.copy(ordersCancel = checked))
                    }
                )
                InventoryPrivilegeCheckbox(
                    label = "Delete orders",
                    checked = domainPrivileges.ordersDelete,
                    onCheckedChange = { checked ->
                        onPrivilegesChange(domainPrivileges.copy(ordersDelete = checked))
                    }
                )
                InventoryPrivilegeCheckbox(
                    label = "Refund orders",
                    checked = domainPrivileges.ordersRefund,
                    onCheckedChange = { checked ->
                        onPrivilegesChange(domainPrivileges.copy(ordersRefund = checked))
                    }
                )
                // Apply discounts maps to ordersDiscount, a different field from salesDiscount in
                // the sales group; nothing here links the two, so ticking one leaves the other as
                // it was.
                InventoryPrivilegeCheckbox(
                    label = "Apply discounts",
                    checked = domainPrivileges.ordersDiscount,
                    onCheckedChange = { checked ->
                        onPrivilegesChange(domainPrivileges.copy(ordersDiscount = checked))
                    }
                )
                InventoryPrivilegeCheckbox(
                    label = "Reprint receipts",
                    checked = domainPrivileges.ordersReprintReceipt,
                    onCheckedChange = { checked ->
                        onPrivilegesChange(domainPrivileges.copy(ordersReprintReceipt = checked))
                    }
                )
            }
        }

        // Inventory Management
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Manage Inventory follows the same rule as orders: the group flag and its seven
            // sub-flags are independent fields, and only the group flag decides whether the
            // sub-list is drawn.
            Checkbox(
                checked = domainPrivileges.manageInventory,
                onCheckedChange = { checked ->
                    onPrivilegesChange(domainPrivileges.copy(manageInventory = checked))
                }
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = "Manage Inventory",
                style = MaterialTheme.typography.bodyMedium
            )
        }

        if (domainPrivileges.manageInventory) {
            Column(
                modifier = Modifier.padding(start = 32.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                InventoryPrivilegeCheckbox(
                    label = "Restocking",
                    checked = domainPrivileges.inventoryRestock,
                    onCheckedChange = { checked ->
                        onPrivilegesChange(domainPrivileges.copy(inventoryRestock = checked))
                    }
                )
                InventoryPrivilegeCheckbox(
                    label = "Adjust stock",
                    checked = domainPrivileges.inventoryAdjustStock,
                    onCheckedChange = { checked ->
                        onPrivilegesChange(domainPrivileges.copy(inventoryAdjustStock = checked))
                    }
                )
                InventoryPrivilegeCheckbox(
                    label = "Adjust prices",
                    checked = domainPrivileges.inventoryAdjustPrices,
                    onCheckedChange = { checked ->
                        onPrivilegesChange(domainPrivileges.copy(inventoryAdjustPrices = checked))
                    }
                )
                InventoryPrivilegeCheckbox(
                    label = "Add inventory",
                    checked = domainPrivileges.inventoryAdd,
                    onCheckedChange = { checked ->
                        onPrivilegesChange(domainPrivileges.copy(inventoryAdd = checked))
                    }
                )
                InventoryPrivilegeCheckbox(
                    label = "Update inventory",
                    checked = domainPrivileges.inventoryUpdate,
                    onCheckedChange = { checked ->
                        onPrivilegesChange(domainPrivileges.copy(inventoryUpdate = checked))
                    }
                )
                InventoryPrivilegeCheckbox(
                    label = "Delete inventory",
                    checked = domainPrivileges.inventoryDelete,
                    onCheckedChange = { checked ->
                        onPrivilegesChange(domainPrivileges.copy(inventoryDelete = checked))
                    }
                )
                // Full edits is its own flag, separate from the six listed above it; changing it
                // does not set or clear any of the others.
                InventoryPrivilegeCheckbox(
                    label = "Full edits",
                    checked = domainPrivileges.inventoryFullEdit,
                    onCheckedChange = { checked ->
                        onPrivilegesChange(domainPrivileges.copy(inventoryFullEdit = checked))
                    }
                )
            }
        }

        // Payments Management
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Payments is a separate group from orders even though both offer a refund option.
            // ordersRefund and paymentsRefund are different fields, and ticking one leaves the
            // other unchanged.
            Checkbox(
                checked = domainPrivileges.managePayments,
                onCheckedChange = { checked ->
                    onPrivilegesChange(domainPrivileges.copy(managePayments = checked))
                }
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = "Manage Payments",
                style = MaterialTheme.typography.bodyMedium
            )
        }

        // The five payment sub-flags are shown only while managePayments is true, and they keep
        // their values while hidden.
        if (domainPrivileges.managePayments) {
            Column(
                modifier = Modifier.padding(start = 32.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                InventoryPrivilegeCheckbox(
                    label = "Collect payments",
                    checked = domainPrivileges.paymentsCollect,
                    onCheckedChange = { checked ->
                        onPrivilegesChange(domainPrivileges.copy(paymentsCollect = checked))
                    }
                )
                InventoryPrivilegeCheckbox(
                    label = "Refund payments",
                    checked = domainPrivileges.paymentsRefund,
                    onCheckedChange = { checked ->
                        onPrivilegesChange(domainPrivileges.copy(paymentsRefund = checked))
                    }
                )
                InventoryPrivilegeCheckbox(
                    label = "Void payments",
                    checked = domainPrivileges.paymentsVoid,
                    onCheckedChange = { checked ->
                        onPrivilegesChange(domainPrivileges.copy(paymentsVoid = checked))
                    }
                )
                InventoryPrivilegeCheckbox(
                    label = "Delete payments",
                    checked = domainPrivileges.paymentsDelete,
                    onCheckedChange = { checked ->
                        onPrivilegesChange(domainPrivileges.copy(paymentsDelete = checked))
                    }
                )
                // paymentsViewReports sits under Manage Payments and is a different field from the
                // top-level viewReports further down, so each can be set without the other.
                InventoryPrivilegeCheckbox(
                    label = "View payment reports",
                    checked = domainPrivileges.paymentsViewReports,
                    onCheckedChange = { checked ->
                        onPrivilegesChange(domainPrivileges.copy(paymentsViewReports = checked))
                    }
                )
            }
        }

        // User Management
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // manageUsers controls whether the five user sub-flags, including usersInvite, are
            // visible; as with the other groups, clearing it leaves those sub-flags as they were.
            Checkbox(
                checked = domainPrivileges.manageUsers,
                onCheckedChange = { checked ->
                    onPrivilegesChange(domainPrivileges.copy(manageUsers = checked))
                }
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = "Manage Users",
                style = MaterialTheme.typography.bodyMedium
            )
        }

        if (domainPrivileges.manageUsers) {
            Column(
                modifier = Modifier.padding(start = 32.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                InventoryPrivilegeCheckbox(
                    label = "Invite users",
                    checked = domainPrivileges.usersInvite,
                    onCheckedChange = { checked ->
                        onPrivilegesChange(domainPrivileges.copy(usersInvite = checked))
                    }
                )
                InventoryPrivilegeCheckbox(
                    label = "Edit users",
                    checked = domainPrivileges.usersEdit,
                    onCheckedChange = { checked ->
                        onPrivilegesChange(domainPrivileges.copy(usersEdit = checked))
                    }
                )
                InventoryPrivilegeCheckbox(
                    label = "Disable users",
                    checked = domainPrivileges.usersDisable,
                    onCheckedChange = { checked ->
                        onPrivilegesChange(domainPrivileges.copy(usersDisable = checked))
                    }
                )
                InventoryPrivilegeCheckbox(
                    label = "Delete users",
                    checked = domainPrivileges.usersDelete,
                    onCheckedChange = { checked ->
                        onPrivilegesChange(domainPrivileges.copy(usersDelete = checked))
                    }
                )
                // Edit privileges maps to usersEditPrivileges. This composable does not read that
                // flag to decide anything; whether the editor is editable comes only from the
                // canEditPrivileges parameter.
                InventoryPrivilegeCheckbox(
                    label = "Edit privileges",
                    checked = domainPrivileges.usersEditPrivileges,
                    onCheckedChange = { checked ->
                        onPrivilegesChange(domainPrivileges.copy(usersEditPrivileges = checked))
                    }
                )
            }
        }

        // Reports Management
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // View Reports is the only group with no if block after it, so its row toggles
            // viewReports alone and never expands into sub-items.
            Checkbox(
                checked = domainPrivileges.viewReports,
                onCheckedChange = { checked ->
                    onPrivilegesChange(domainPrivileges.copy(viewReports = checked))
                }
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = "View Reports",
                style = MaterialTheme.typography.bodyMedium
            )
        }

        // Settings Management
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Settings follows the expanding pattern, with five sub-flags beneath it once
            // manageSettings is true.
            Checkbox(
                checked = domainPrivileges.manageSettings,
                onCheckedChange = { checked ->
                    onPrivilegesChange(domainPrivileges.copy(manageSettings = checked))
                }
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = "Manage Settings",
                style = MaterialTheme.typography.bodyMedium
            )
        }

        if (domainPrivileges.manageSettings) {
            Column(
                modifier = Modifier.padding(start = 32.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // View settings is a flag of its own; the update options below it do not depend on
                // it here, so any of them can be ticked while it is off.
                InventoryPrivilegeCheckbox(
                    label = "View settings",
                    checked = domainPrivileges.settingsView,
                    onCheckedChange = { checked ->
                        onPrivilegesChange(domainPrivileges.copy(settingsView = checked))
                    }
                )
                InventoryPrivilegeCheckbox(
                    label = "Update auth settings",
                    checked = domainPrivileges.settingsUpdateAuth,
                    onCheckedChange = { checked ->
                        onPrivilegesChange(domainPrivileges.copy(settingsUpdateAuth = checked))
                    }
                )
                InventoryPrivilegeCheckbox(
                    label = "Update payment settings",
                    checked = domainPrivileges.settingsUpdatePayments,
                    onCheckedChange = { checked ->
                        onPrivilegesChange(domainPrivileges.copy(settingsUpdatePayments = checked))
                    }
                )
                InventoryPrivilegeCheckbox(
                    label = "Update receipt settings",
                    checked = domainPrivileges.settingsUpdateReceipt,
                    onCheckedChange = { checked ->
                        onPrivilegesChange(domainPrivileges.copy(settingsUpdateReceipt = checked))
                    }
                )
                InventoryPrivilegeCheckbox(
                    label = "Update business settings",
                    checked = domainPrivileges.settingsUpdateBusiness,
                    onCheckedChange = { checked ->
                        onPrivilegesChange(domainPrivileges.copy(settingsUpdateBusiness = checked))
                    }
                )
            }
        }

        // Sales Management
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Manage Sales is the last group row, and its sub-list is the final content of the
            // outer Column.
            Checkbox(
                checked = domainPrivileges.manageSales,
                onCheckedChange = { checked ->
                    onPrivilegesChange(domainPrivileges.copy(manageSales = checked))
                }
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = "Manage Sales",
                style = MaterialTheme.typography.bodyMedium
            )
        }

        if (domainPrivileges.manageSales) {
            Column(
                modifier = Modifier.padding(start = 32.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // Six sales sub-flags follow, each reporting a one-field copy like every other
                // checkbox in this editor.
                InventoryPrivilegeCheckbox(
                    label = "Checkout",
                    checked = domainPrivileges.salesCheckout,
                    onCheckedChange = { checked ->
                        onPrivilegesChange(domainPrivileges.copy(salesCheckout = checked))
                    }
                )
                InventoryPrivilegeCheckbox(
                    label = "Discount sales",
                    checked = domainPrivileges.salesDiscount,
                    onCheckedChange = { checked ->
                        onPrivilegesChange(domainPrivileges.copy(salesDiscount = checked))
                    }
                )
                InventoryPrivilegeCheckbox(
                    label = "Override prices",
                    checked = domainPrivileges.salesPriceOverride,
                    onCheckedChange = { checked ->
                        onPrivilegesChange(domainPrivileges.copy(salesPriceOverride = checked))
                    }
                )
                InventoryPrivilegeCheckbox(
                    label = "Hold carts",
                    checked = domainPrivileges.salesHoldCart,
                    onCheckedChange = { checked ->
                        onPrivilegesChange(domainPrivileges.copy(salesHoldCart = checked))
                    }
                )
                InventoryPrivilegeCheckbox(
                    label = "Void carts",
                    checked = domainPrivileges.salesVoidCart,
                    onCheckedChange = { checked ->
                        onPrivilegesChange(domainPrivileges.copy(salesVoidCart = checked))
                    }
                )
                // Return items is the last of the 43 checkboxes in the fully expanded layout: 7
                // group rows plus 8, 7, 5, 5, 5 and 6 sub-items. No cross-field rule runs in this
                // function, so whatever combination is ticked is passed to the caller as it
                // stands.
                InventoryPrivilegeCheckbox(
                    label = "Return items",
                    checked = domainPrivileges.salesReturnItems,
                    onCheckedChange = { checked ->
                        onPrivilegesChange(domainPrivileges.copy(salesReturnItems = checked))
                    }
                )
            }
        }
    }
}
