/*
 * Picks the Voyager screen a feature tip leads to. Several actions reuse one screen and differ
 * only by a launch flag or an initial type. The `when` is an expression with no else branch, so it
 * must cover every FeatureTipAction, and a new action will not compile until it gets a branch
 * here.
 */
package com.garmenix.project.ui.screens.dashboard.whatsnew

import cafe.adriel.voyager.core.screen.Screen

import com.garmenix.project.business.supermarket.ui.supplier.SupplierManagementScreen
import com.garmenix.project.domain.models.FeatureTipAction
import com.garmenix.project.domain.models.supabase.inventory.InventoryType
import com.garmenix.project.ui.screens.customers.CustomersScreen
import com.garmenix.project.ui.screens.inventory.InventoryScreen
import com.garmenix.project.ui.screens.inventory.restock.RestockBuilderScreen
import com.garmenix.project.ui.screens.profile.AuthenticationSettingsScreen
import com.garmenix.project.ui.screens.profile.UserManagementScreen
import com.garmenix.project.ui.screens.profile.storeManagement.BusinessManagementScreen
import com.garmenix.project.ui.screens.storesettings.StoreSettingsScreen

/**
 * Maps a tip's action (see [FeatureTipAction]) to the screen to push, or null for no-ops.
 */
fun featureTipDestination(action: FeatureTipAction): Screen? = when (action) {
    // Category management is reached through the inventory screen, with the category dialog set to
    // open on launch.
    FeatureTipAction.CATEGORIES -> InventoryScreen(openCategoryDialogOnLaunch = true)
    FeatureTipAction.SERVICES -> InventoryScreen(initialType = InventoryType.SERVICE)
    // Opens the restock builder with an empty list.
    FeatureTipAction.RESTOCK -> RestockBuilderScreen(emptyList())
    FeatureTipAction.AUTH_SETTINGS -> AuthenticationSettingsScreen()
    FeatureTipAction.SUPPLIERS -> SupplierManagementScreen()
    FeatureTipAction.MPESA -> BusinessManagementScreen()
    // The printer and CUSTOMERS tips share StoreSettingsScreen, and each sets a different flag to
    // open its own section.
    FeatureTipAction.PRINTER -> StoreSettingsScreen(openPrinter = true)
    FeatureTipAction.STAFF -> UserManagementScreen()
    FeatureTipAction.CUSTOMERS -> StoreSettingsScreen(openCustomers = true)
    // No destination; returning null makes the action a no-op.
    FeatureTipAction.SOCIALS -> null
    // REGULAR_ORDERS, not CUSTOMERS, is the action that leads to CustomersScreen.
    FeatureTipAction.REGULAR_ORDERS -> CustomersScreen()
    FeatureTipAction.NONE -> null
}
