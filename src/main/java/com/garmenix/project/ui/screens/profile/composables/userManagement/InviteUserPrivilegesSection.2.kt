package com.garmenix.project.ui.screens.profile.composables.userManagement

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.unit.dp
import com.garmenix.project.R
import com.garmenix.project.domain.models.supabase.DomainPrivileges
import com.garmenix.project.ui.screens.profile.composables.userManagement.utils.hasInventoryAccess
import com.garmenix.project.ui.screens.profile.composables.userManagement.utils.hasOrdersAccess
import com.garmenix.project.ui.screens.profile.composables.userManagement.utils.hasSalesSubAccess
import com.garmenix.project.ui.screens.profile.composables.userManagement.utils.withOrdersAccess
import com.garmenix.project.ui.screens.profile.composables.userManagement.utils.withPaymentAccess
import com.garmenix.project.ui.theme.LocalBaseColorScheme
import com.garmenix.project.ui.theme.LocalPrimaryText

// Each switch turns its toggle into an updated DomainPrivileges and passes it to the change callback.
@Composable
fun InviteUserPrivilegesSection(
    canEditPrivileges: Boolean,
    domainPrivileges: DomainPrivileges,
    onPrivilegesChange: (DomainPrivileges) -> Unit,
) {
    // Both branches, the restricted note and the switches, are drawn inside the same card with the
    // same icon and title.
    SectionCard(
        icon = { CardIcon(painter = painterResource(R.drawable.ic_memberouter)) },
        title = stringResource(R.string.invite_user_section_privileges_title),
        hasBox = true
    ) {
        // Without edit rights no switch is composed, so onPrivilegesChange can never fire from
        // this section. The caller's domainPrivileges pass through unchanged.
        if (!canEditPrivileges) {
            Text(
                text = buildAnnotatedString {
                    // The space keeps the warning sign apart from the note, since the two come
                    // from separate resources.
                    append(stringResource(R.string.warning_sign) + " ")
                    append(stringResource(R.string.invite_user_restricted_privileges_note))
                },
                style = LocalPrimaryText.current.bold,
                color = LocalBaseColorScheme.current.sublightGrey,
                modifier = Modifier.fillMaxWidth()
            )
        } else {
            // The blocks are stacked as orders, then inventory, then payments. Each granular
            // column sits right under its main switch, so moving a block means moving its main
            // switch with it.
            Column {

                // This intro text is shown only when editing is allowed, above every switch.
                Text(
                    text = stringResource(id = R.string.read_and_view_duplicates_accounts_settings),
                    style = LocalPrimaryText.current.body,
                    color = LocalBaseColorScheme.current.fontPrimary,
                    modifier = Modifier.padding(top = 5.dp)
                )

                // Main Orders Switch
                PrivilegeSwitch(
                    title = stringResource(R.string.invite_user_privilege_access_to_orders),
                    details = stringResource(R.string.invite_user_privilege_details_orders),
                    checked = domainPrivileges.hasOrdersAccess(),
                    onCheckedChange = {
                        onPrivilegesChange(domainPrivileges.withOrdersAccess(it))
                    },
                    padding = PaddingValues(
                        horizontal = 0.dp,
                        vertical = 5.dp
                    )
                )

                // Granular Switches (only if main switch is ON)
                if (domainPrivileges.hasOrdersAccess()) {
                    // The orders sub-switches show only while hasOrdersAccess() holds. The main
                    // switch's checked state uses the same call, so it and this block stay in
                    // step.
                    Column(
                        modifier = Modifier.padding(start = 20.dp)
                    ) {
                        // Each orders sub-switch changes only its own field through copy. Every
                        // other orders flag, including ordersFullEdit, keeps its current value.
                        PrivilegeSwitch(
                            title = stringResource(R.string.invite_user_privilege_orders_all_orders_read_and_view),
                            details = stringResource(R.string.invite_user_privilege_details_all_orders),
                            checked = domainPrivileges.ordersViewAll,
                            onCheckedChange = { isChecked ->
                                onPrivilegesChange(domainPrivileges.copy(ordersViewAll = isChecked))
                            },
                            padding = PaddingValues(bottom = 4.dp)
                        )
                        PrivilegeSwitch(
                            title = stringResource(R.string.invite_user_privilege_orders_places_and_updates),
                            details = stringResource(R.string.invite_user_privilege_details_place_orders),
                            checked = domainPrivileges.ordersPlaceAndUpdate,
                            onCheckedChange = { isChecked ->
                                onPrivilegesChange(domainPrivileges.copy(ordersPlaceAndUpdate = isChecked))
                            },
                            padding = PaddingValues(bottom = 4.dp)
                        )
                        PrivilegeSwitch(
                            title = stringResource(R.string.invite_user_privilege_orders_manage_cancel),
                            details = stringResource(R.string.invite_user_privilege_details_cancel),
                            checked = domainPrivileges.ordersManageCancel,
                            onCheckedChange = { isChecked ->
                                onPrivilegesChange(domainPrivileges.copy(ordersManageCancel = isChecked))
                            },
                            padding = PaddingValues(bottom = 4.dp)
                        )
                        PrivilegeSwitch(
                            title = stringResource(R.string.invite_user_privilege_orders_track_order),
                            details = stringResource(R.string.invite_user_privilege_details_track_orders),
                            checked = domainPrivileges.ordersTrackStatus,
                            onCheckedChange = { isChecked ->
                                onPrivilegesChange(domainPrivileges.copy(ordersTrackStatus = isChecked))
                            },
                            padding = PaddingValues(bottom = 4.dp)
                        )
                        PrivilegeSwitch(
                            title = stringResource(R.string.invite_user_privilege_orders_access_costumer_info),
                            details = stringResource(R.string.invite_user_privilege_details_delivery_orders),
                            checked = domainPrivileges.ordersAccessCustomerInfo,
                            onCheckedChange = { isChecked ->
                                onPrivilegesChange(domainPrivileges.copy(ordersAccessCustomerInfo = isChecked))
                            },
                            padding = PaddingValues(bottom = 4.dp)
                        )
                        PrivilegeSwitch(
                            title = stringResource(R.string.invite_user_privilege_orders_creator),
                            details = stringResource(R.string.invite_user_privilege_details_order_creator),
                            checked = domainPrivileges.ordersCreator,
                            onCheckedChange = { isChecked ->
                                onPrivilegesChange(domainPrivileges.copy(ordersCreator = isChecked))
                            },
                            padding = PaddingValues(bottom = 4.dp)
                        )
                        PrivilegeSwitch(
                            title = stringResource(R.string.invite_user_privilege_orders_editor),
                            details = stringResource(R.string.invite_user_privilege_details_order_editor),
                            checked = domainPrivileges.ordersEditor,
                            onCheckedChange = { isChecked ->
                                onPrivilegesChange(domainPrivileges.copy(ordersEditor = isChecked))
                            },
                            padding = PaddingValues(bottom = 4.dp)
                        )
                        // Unlike the inventory full-edit switch, this one sets ordersFullEdit
                        // alone and grants none of the other orders flags.
                        PrivilegeSwitch(
                            title = stringResource(R.string.invite_user_privilege_orders_fullOrdersEdit),
                            details = stringResource(R.string.invite_user_privilege_details_order_fullEdit),
                            checked = domainPrivileges.ordersFullEdit,
                            onCheckedChange = { isChecked ->
                                onPrivilegesChange(domainPrivileges.copy(ordersFullEdit = isChecked))
                            },
                            padding = PaddingValues(bottom = 4.dp)
                        )

                    }
                }

                // Main Inventory Switch
                PrivilegeSwitch(
                    title = stringResource(R.string.invite_user_privilege_access_to_inventory),
                    details = stringResource(R.string.invite_user_privilege_details_inventory),
                    checked = domainPrivileges.hasInventoryAccess(),
                    onCheckedChange = { isChecked ->
                        // Turning inventory off clears every granular inventory flag
                        onPrivilegesChange(
                            domainPrivileges.copy(
                                inventory = isChecked,
                                inventoryRestock = if (isChecked) domainPrivileges.inventoryRestock else false,
                                inventoryAdjustStock = if (isChecked) domainPrivileges.inventoryAdjustStock else false,
                                inventoryAdjustPrices = if (isChecked) domainPrivileges.inventoryAdjustPrices else false,
                                inventoryAdd = if (isChecked) domainPrivileges.inventoryAdd else false,
                                inventoryUpdate = if (isChecked) domainPrivileges.inventoryUpdate else false,
                                inventoryDelete = if (isChecked) domainPrivileges.inventoryDelete else false,
                                inventoryFullEdit = if (isChecked) domainPrivileges.inventoryFullEdit else false
                            )
                        )
                    },
                    padding = PaddingValues(
                        horizontal = 0.dp,
                        vertical = 5.dp
                    )
                )

                // Granular Switches (only if main switch is ON)
                if (domainPrivileges.hasInventoryAccess()) {
                    // The inventory sub-switches show only while hasInventoryAccess() holds.
                    // Because switching the main inventory toggle off resets every inventory flag
                    // to false, switching it back on shows all of them off rather than the earlier
                    // choices.
                    Column(
                        modifier = Modifier.padding(start = 20.dp)
                    ) {
                        // Each granular switch copies only its own flag and leaves the main flag
                        // and inventoryFullEdit as they are, so turning one off here does not turn
                        // full edit off.
                        PrivilegeSwitch(
                            title = stringResource(R.string.invite_user_privilege_inventory_orders_can_receive_restock),
                            details = stringResource(R.string.invite_user_privilege_details_restock_order),
                            checked = domainPrivileges.inventoryRestock,
                            onCheckedChange = { isChecked ->
                                onPrivilegesChange(domainPrivileges.copy(inventoryRestock = isChecked))
                            },
                            padding = PaddingValues(bottom = 4.dp)
                        )
                        PrivilegeSwitch(
                            title = stringResource(R.string.invite_user_privilege_inventory_adjust_quantity),
                            details = stringResource(R.string.invite_user_privilege_details_adjust_stock),
                            checked = domainPrivileges.inventoryAdjustStock,
                            onCheckedChange = { isChecked ->
                                onPrivilegesChange(domainPrivileges.copy(inventoryAdjustStock = isChecked))
                            },
                            padding = PaddingValues(bottom = 4.dp)
                        )
                        PrivilegeSwitch(
                            title = stringResource(R.string.invite_user_privilege_inventory_adjust_price),
                            details = stringResource(R.string.invite_user_privilege_details_adjust_product_prices),
                            checked = domainPrivileges.inventoryAdjustPrices,
                            onCheckedChange = { isChecked ->
                                onPrivilegesChange(domainPrivileges.copy(inventoryAdjustPrices = isChecked))
                            },
                            padding = PaddingValues(bottom = 4.dp)
                        )
                        PrivilegeSwitch(
                            title = stringResource(R.string.invite_user_privilege_inventory_add_product),
                            details = stringResource(R.string.invite_user_privilege_details_add_new_products),
                            checked = domainPrivileges.inventoryAdd,
                            onCheckedChange = { isChecked ->
                                onPrivilegesChange(domainPrivileges.copy(inventoryAdd = isChecked))
                            },
                            padding = PaddingValues(bottom = 4.dp)
                        )
                        PrivilegeSwitch(
                            title = stringResource(R.string.invite_user_privilege_inventory_update_product),
                            details = stringResource(R.string.invite_user_privilege_details_update_product_details),
                            checked = domainPrivileges.inventoryUpdate,
                            onCheckedChange = { isChecked ->
                                onPrivilegesChange(domainPrivileges.copy(inventoryUpdate = isChecked))
                            },
                            padding = PaddingValues(bottom = 4.dp)
                        )
                        PrivilegeSwitch(
                            title = stringResource(R.string.invite_user_privilege_inventory_delete_product),
                            details = stringResource(R.string.invite_user_privilege_details_delete_products),
                            checked = domainPrivileges.inventoryDelete,
                            onCheckedChange = { isChecked ->
                                onPrivilegesChange(domainPrivileges.copy(inventoryDelete = isChecked))
                            },
                            padding = PaddingValues(bottom = 4.dp)
                        )

                        // Example: restock off and add on, then full edit switched on, gives all
                        // six inventory flags on plus inventoryFullEdit. Switching it back off
                        // clears only inventoryFullEdit, so the six stay on and must be turned off
                        // one by one.
                        PrivilegeSwitch(
                            title = stringResource(R.string.invite_user_privilege_inventory_persmission_full_edit),
                            details = stringResource(R.string.invite_user_privilege_details_inventory_fullEdit),
                            checked = domainPrivileges.inventoryFullEdit,
                            onCheckedChange = { isChecked ->
                                // Full edit grants every granular inventory flag; turning it off keeps them
                                onPrivilegesChange(
                                    domainPrivileges.copy(
                                        inventoryRestock = isChecked || domainPrivileges.inventoryRestock,
                                        inventoryAdjustStock = isChecked || domainPrivileges.inventoryAdjustStock,
                                        inventoryAdjustPrices = isChecked || domainPrivileges.inventoryAdjustPrices,
                                        inventoryAdd = isChecked || domainPrivileges.inventoryAdd,
                                        inventoryUpdate = isChecked || domainPrivileges.inventoryUpdate,
                                        inventoryDelete = isChecked || domainPrivileges.inventoryDelete,
                                        inventoryFullEdit = isChecked
                                    )
                                )
                            },
                            padding = PaddingValues(bottom = 4.dp)
                        )
                    }
                }

                // Main Sales Switch
                PrivilegeSwitch(
                    title = stringResource(R.string.invite_user_privilege_access_to_payments),
                    details = stringResource(R.string.invite_user_privilege_details_payments),
                    checked = domainPrivileges.sales || domainPrivileges.hasSalesSubAccess(),
                    onCheckedChange = { isChecked ->
                        onPrivilegesChange(domainPrivileges.withPaymentAccess(isChecked))
                    },
                    padding = PaddingValues(
                        horizontal = 0.dp,
                        vertical = 5.dp
                    )
                )

                // Granular Switches (only if main switch is ON)
                if (domainPrivileges.sales || domainPrivileges.hasSalesSubAccess()) {
                    // The sub-switches stay visible while sales is false if hasSalesSubAccess() is
                    // true. The main switch's checked state uses the same expression, so the two
                    // never disagree about whether the section is open.
                    Column(
                        modifier = Modifier.padding(start = 20.dp)
                    ) {
                        // Sales sub-switches also change only their own field. They never change
                        // the sales flag itself.
                        PrivilegeSwitch(
                            title = stringResource(R.string.invite_user_privilege_sales_see_all),
                            details = stringResource(R.string.invite_user_privilege_details_payments_see_all),
                            checked = domainPrivileges.salesViewAll,
                            onCheckedChange = { isChecked ->
                                onPrivilegesChange(domainPrivileges.copy(salesViewAll = isChecked))
                            },
                            padding = PaddingValues(bottom = 4.dp)
                        )
                        PrivilegeSwitch(
                            title = stringResource(R.string.invite_user_privilege_sales_view_status),
                            details = stringResource(R.string.invite_user_privilege_details_payments_view_status),
                            checked = domainPrivileges.salesViewStatus,
                            onCheckedChange = { isChecked ->
                                onPrivilegesChange(domainPrivileges.copy(salesViewStatus = isChecked))
                            },
                            padding = PaddingValues(bottom = 4.dp)
                        )
                        PrivilegeSwitch(
                            title = stringResource(R.string.invite_user_privilege_sales_adjust_status),
                            details = stringResource(R.string.invite_user_privilege_details_payments_adjust_status),
                            checked = domainPrivileges.salesAdjustStatus,
                            onCheckedChange = { isChecked ->
                                onPrivilegesChange(domainPrivileges.copy(salesAdjustStatus = isChecked))
                            },
                            padding = PaddingValues(bottom = 4.dp)
                        )

                    }
                }
            }
        }
    }
}
