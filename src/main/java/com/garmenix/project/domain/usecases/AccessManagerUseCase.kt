/*
 * Answers whether a role may perform an AccessAction and picks the screen a role lands on after
 * login. canPerformAction is the single decision point: canPerformAll, canPerformAny,
 * requirePermission and getDefaultScreen all delegate to it, so changing a mapping there changes
 * every caller. The class holds no state, so its methods can be called in any order. Umbrella
 * MANAGE_* actions are usually granted by any of their finer flags, while finer actions need their
 * own flag and sometimes also accept a matching broader flag.
 */
package com.garmenix.project.domain.usecases

import cafe.adriel.voyager.core.screen.Screen

import com.garmenix.project.domain.models.supabase.AccessAction
import com.garmenix.project.domain.models.supabase.DomainPredefinedRole
import com.garmenix.project.domain.models.supabase.RoleDomain
import com.garmenix.project.ui.screens.access.AccessDeniedScreen
import com.garmenix.project.ui.screens.catalog.CatalogScreen
import com.garmenix.project.ui.screens.dashboard.DashboardScreen
import com.garmenix.project.ui.screens.inventory.InventoryScreen
import com.garmenix.project.ui.screens.kds.KitchenDisplayScreen
import com.garmenix.project.ui.screens.orders.OrderScreen
import com.garmenix.project.ui.screens.profile.UserProfileScreen

/**
 * A use case that checks role privileges and determines the default screen
 * to show after a user logs in, based on their role and permissions.
 */
class AccessManagerUseCase {

    /**
     * Checks if a role has the privilege to perform a specific action.
     * Owners always return true.
     */
    fun canPerformAction(role: RoleDomain, action: AccessAction): Boolean {
        // An owner skips every flag lookup, so an owner role whose privileges are all false still
        // gets true for every action, and getDefaultScreen sends it to the dashboard.
        if (role.roleName == DomainPredefinedRole.OWNER) return true

        // The when has no else branch, so the compiler requires a branch for every AccessAction
        // value; a new action will not compile until it is mapped here.
        return when (action) {
            // Viewing and managing orders grant each other: a role with only ordersView gets true
            // for MANAGE_ORDERS, and a role with only manageOrders gets true for ORDERS_VIEW.
            AccessAction.MANAGE_ORDERS -> role.privileges.manageOrders || role.privileges.ordersView
            AccessAction.ORDERS_VIEW -> role.privileges.ordersView || role.privileges.manageOrders
            AccessAction.ORDERS_CREATE -> role.privileges.ordersCreate
            AccessAction.ORDERS_UPDATE -> role.privileges.ordersUpdate
            AccessAction.ORDERS_CANCEL -> role.privileges.ordersCancel
            AccessAction.ORDERS_DELETE -> role.privileges.ordersDelete
            AccessAction.ORDERS_REFUND -> role.privileges.ordersRefund
            AccessAction.ORDERS_DISCOUNT -> role.privileges.ordersDiscount
            AccessAction.ORDERS_REPRINT_RECEIPT -> role.privileges.ordersReprintReceipt

            // Any one inventory flag grants the umbrella, so a role with only inventoryRestock
            // passes MANAGE_INVENTORY and can land on InventoryScreen, yet INVENTORY_ADD still
            // returns false for it.
            AccessAction.MANAGE_INVENTORY -> role.privileges.manageInventory || 
                role.privileges.inventoryRestock || 
                role.privileges.inventoryAdjustStock || 
                role.privileges.inventoryAdjustPrices || 
                role.privileges.inventoryAdd || 
                role.privileges.inventoryUpdate || 
                role.privileges.inventoryDelete || 
                role.privileges.inventoryFullEdit
                
            AccessAction.MANAGE_KITCHEN -> role.privileges.manageKitchen
            // Each inventory sub-action also accepts inventoryFullEdit, so that one flag unlocks
            // restock, stock and price adjustment, add, update and delete, while manageInventory
            // alone unlocks none of them.
            AccessAction.INVENTORY_RESTOCK -> role.privileges.inventoryRestock || role.privileges.inventoryFullEdit
            AccessAction.INVENTORY_ADJUST_STOCK -> role.privileges.inventoryAdjustStock || role.privileges.inventoryFullEdit
            AccessAction.INVENTORY_ADJUST_PRICES -> role.privileges.inventoryAdjustPrices || role.privileges.inventoryFullEdit
            AccessAction.INVENTORY_ADD -> role.privileges.inventoryAdd || role.privileges.inventoryFullEdit
            AccessAction.INVENTORY_UPDATE -> role.privileges.inventoryUpdate || role.privileges.inventoryFullEdit
            AccessAction.INVENTORY_DELETE -> role.privileges.inventoryDelete || role.privileges.inventoryFullEdit
            AccessAction.INVENTORY_FULL_EDIT -> role.privileges.inventoryFullEdit

            AccessAction.MANAGE_PAYMENTS -> role.privileges.managePayments || 
                role.privileges.paymentsCollect || 
                role.privileges.paymentsRefund || 
                role.privileges.paymentsVoid || 
                role.privileges.paymentsDelete || 
                role.privileges.paymentsViewReports
            // Payment sub-actions accept only their own flag: managePayments grants
            // MANAGE_PAYMENTS but none of the PAYMENTS_* actions, and user actions below follow
            // the same pattern.
            AccessAction.PAYMENTS_COLLECT -> role.privileges.paymentsCollect
            AccessAction.PAYMENTS_REFUND -> role.privileges.paymentsRefund
            AccessAction.PAYMENTS_VOID -> role.privileges.paymentsVoid
            AccessAction.PAYMENTS_DELETE -> role.privileges.paymentsDelete
            AccessAction.PAYMENTS_VIEW_REPORTS -> role.privileges.paymentsViewReports

            AccessAction.MANAGE_USERS -> role.privileges.manageUsers || 
                role.privileges.usersInvite || 
                role.privileges.usersEdit || 
                role.privileges.usersDisable || 
                role.privileges.usersDelete || 
                role.privileges.usersEditPrivileges
            AccessAction.USERS_INVITE -> role.privileges.usersInvite
            AccessAction.USERS_EDIT -> role.privileges.usersEdit
            AccessAction.USERS_DISABLE -> role.privileges.usersDisable
            AccessAction.USERS_DELETE -> role.privileges.usersDelete
            AccessAction.USERS_EDIT_PRIVILEGES -> role.privileges.usersEditPrivileges
            
            AccessAction.VIEW_REPORTS -> role.privileges.viewReports
            
            // View and manage settings grant each other, but the SETTINGS_UPDATE_* actions need
            // their own flags and are not granted by manageSettings.
            AccessAction.MANAGE_SETTINGS -> role.privileges.manageSettings || role.privileges.settingsView
            AccessAction.SETTINGS_VIEW -> role.privileges.settingsView || role.privileges.manageSettings
            AccessAction.SETTINGS_UPDATE_AUTH -> role.privileges.settingsUpdateAuth
            AccessAction.SETTINGS_UPDATE_PAYMENTS -> role.privileges.settingsUpdatePayments
            AccessAction.SETTINGS_UPDATE_RECEIPT -> role.privileges.settingsUpdateReceipt
            AccessAction.SETTINGS_UPDATE_BUSINESS -> role.privileges.settingsUpdateBusiness

            // Among the sales flags only salesCheckout also grants MANAGE_SALES, so a role with
            // only salesDiscount fails MANAGE_SALES and never gets CatalogScreen as its default.
            AccessAction.MANAGE_SALES -> role.privileges.manageSales || role.privileges.salesCheckout
            AccessAction.SALES_CHECKOUT -> role.privileges.salesCheckout
            AccessAction.SALES_DISCOUNT -> role.privileges.salesDiscount
            AccessAction.SALES_PRICE_OVERRIDE -> role.privileges.salesPriceOverride
            AccessAction.SALES_HOLD_CART -> role.privileges.salesHoldCart
            AccessAction.SALES_VOID_CART -> role.privileges.salesVoidCart
            AccessAction.SALES_RETURN_ITEMS -> role.privileges.salesReturnItems
            AccessAction.MANAGE_BUSINESS -> role.privileges.manageBusiness

            AccessAction.MANAGE_SUPPLIERS -> role.privileges.manageSuppliers
        }
    }

    /**
     * Checks if a role has all the specified privileges.
     */
    fun canPerformAll(role: RoleDomain, vararg actions: AccessAction): Boolean {
        // With no actions, all returns true, so canPerformAll(role) is true for any role; checking
        // stops at the first denied action.
        return actions.all { action -> canPerformAction(role, action) }
    }

    /**
     * Checks if a role has at least one of the specified privileges.
     */
    fun canPerformAny(role: RoleDomain, vararg actions: AccessAction): Boolean {
        // With no actions, any returns false; checking stops at the first granted action.
        return actions.any { action -> canPerformAction(role, action) }
    }

    /**
     * Requires a specific privilege. Executes the [onAllowed] lambda if granted,
     * otherwise executes [onDenied].
     */
    fun requirePermission(
        role: RoleDomain,
        action: AccessAction,
        onAllowed: () -> Unit,
        onDenied: () -> Unit,
    ) {
        // Exactly one callback runs, synchronously, and nothing is returned to the caller.
        if (canPerformAction(role, action)) {
            onAllowed()
        } else {
            onDenied()
        }
    }

    /**
     * Determines and returns the default screen for the given role.
     */
    fun getDefaultScreen(role: RoleDomain): Screen {
        // Priority list of screens and their required actions
        val priorityList = listOf(
            AccessAction.VIEW_REPORTS to { DashboardScreen() },
            AccessAction.MANAGE_ORDERS to { OrderScreen() },
            AccessAction.MANAGE_KITCHEN to { KitchenDisplayScreen() },
            AccessAction.MANAGE_INVENTORY to { InventoryScreen() },
            AccessAction.MANAGE_SALES to { CatalogScreen() },
            AccessAction.MANAGE_SETTINGS to { UserProfileScreen() }
        )

        // A role that can perform every prioritized action gets the dashboard
        val allAllowed = priorityList.map { it.first }
        // The spread passes the six required actions as the vararg; a role granted all six gets
        // the dashboard without reaching the chain below.
        if (canPerformAll(role, *allAllowed.toTypedArray())) {
            return DashboardScreen()
        }

        // Return the first screen in priority list that the user has access to
        return when {
            // Checks run top to bottom and the first granted action wins: a role with only
            // manageKitchen and inventoryAdd fails VIEW_REPORTS and MANAGE_ORDERS, passes
            // MANAGE_KITCHEN, and gets KitchenDisplayScreen even though InventoryScreen is also
            // allowed. A role passing none of the six gets AccessDeniedScreen.
            canPerformAction(role, AccessAction.VIEW_REPORTS) -> DashboardScreen()
            canPerformAction(role, AccessAction.MANAGE_ORDERS) -> OrderScreen()
            canPerformAction(role, AccessAction.MANAGE_KITCHEN) -> KitchenDisplayScreen()
            canPerformAction(role, AccessAction.MANAGE_INVENTORY) -> InventoryScreen()
            canPerformAction(role, AccessAction.MANAGE_SALES) -> CatalogScreen()
            canPerformAction(role, AccessAction.MANAGE_SETTINGS) -> UserProfileScreen()
            else -> AccessDeniedScreen("No Accessible Sections")
        }
    }
}
