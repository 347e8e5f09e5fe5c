/*
 * Maps notification types and nudge destinations to the screen to open, paired with the access
 * action the user's role must hold to see it; a null action means no permission check.
 * resolveNotificationTargetScreen uses the nudge destination mapping when the target carries a
 * destination, and the notification type mapping otherwise. If the role lacks the required action,
 * it returns the role's default screen instead. For screens hosted inside tabs,
 * deepLinkFallbackTab names the owning tab, and applyTabDeepLink sends the matching router intent
 * so the tab opens the right sheet or section.
 */
package com.garmenix.project.ui.screens.composables.navigation

import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.tab.Tab
import com.garmenix.project.business.supermarket.ui.supplier.SupplierManagementScreen
import com.garmenix.project.domain.models.notifications.NotificationType
import com.garmenix.project.domain.models.notifications.NudgeDestination
import com.garmenix.project.domain.models.supabase.AccessAction
import com.garmenix.project.domain.models.supabase.RoleDomain
import com.garmenix.project.domain.models.supabase.inventory.InventoryType
import com.garmenix.project.domain.services.InventoryTabIntentRouter
import com.garmenix.project.domain.services.NotificationTarget
import com.garmenix.project.domain.services.ProfileTabIntentRouter
import com.garmenix.project.domain.usecases.AccessManagerUseCase
import com.garmenix.project.ui.screens.accounts.AccountsScreen
import com.garmenix.project.ui.screens.approvals.ApprovalsScreen
import com.garmenix.project.ui.screens.catalog.CatalogScreen
import com.garmenix.project.ui.screens.composables.navigation.tabs.InventoryTab
import com.garmenix.project.ui.screens.composables.navigation.tabs.ProfileTab
import com.garmenix.project.ui.screens.customers.CustomersScreen
import com.garmenix.project.ui.screens.dashboard.DashboardScreen
import com.garmenix.project.ui.screens.expense.ExpenseScreen
import com.garmenix.project.ui.screens.inventory.InventoryScreen
import com.garmenix.project.ui.screens.inventory.restock.RestockBuilderScreen
import com.garmenix.project.ui.screens.orders.OrderScreen
import com.garmenix.project.ui.screens.productinsights.ProductInsightsScreen
import com.garmenix.project.ui.screens.profile.AuthenticationSettingsScreen
import com.garmenix.project.ui.screens.profile.NotificationsScreen
import com.garmenix.project.ui.screens.profile.SubscriptionScreen
import com.garmenix.project.ui.screens.profile.UserManagementScreen
import com.garmenix.project.ui.screens.profile.UserProfileScreen
import com.garmenix.project.ui.screens.profile.referral.ReferralScreen
import com.garmenix.project.ui.screens.stocktracker.StockTrackerScreen
import com.garmenix.project.ui.screens.storecredit.StoreCreditScreen
import com.garmenix.project.ui.screens.storesettings.StoreSettingsScreen

/**
 * The when is an expression with no else branch, so every NotificationType must be mapped here or
 * the code will not compile.
 */
private fun notificationTargetMapping(
    type: NotificationType,
): Pair<AccessAction?, Screen> = when (type) {
    // Order lifecycle events require MANAGE_ORDERS, so a role without it is sent to its default
    // screen instead.
    NotificationType.NEW_ORDER,
    NotificationType.ORDER_COMPLETED,
    NotificationType.RETURN_APPROVAL_DECIDED ->
        AccessAction.MANAGE_ORDERS to OrderScreen()
    // Approval requests carry no required action, so any role reaches ApprovalsScreen.
    NotificationType.RETURN_APPROVAL_REQUESTED ->
        null to ApprovalsScreen()
    // Stock alerts open the restock builder with an empty product list and preselectLowStock set,
    // relying on the flag rather than explicit product ids.
    NotificationType.LOW_STOCK_ALERT,
    NotificationType.REORDER_REMINDER ->
        AccessAction.INVENTORY_RESTOCK to RestockBuilderScreen(productIds = emptyList(), preselectLowStock = true)
    NotificationType.DAILY_SUMMARY,
    NotificationType.GOOD_MORNING_GREETING ->
        AccessAction.VIEW_REPORTS to DashboardScreen()
    // Subscription events are open to every role, and SubscriptionScreen is one of the tab-hosted
    // screens handled by deepLinkFallbackTab and applyTabDeepLink.
    NotificationType.SUBSCRIPTION_EXPIRED,
    NotificationType.SUBSCRIPTION_TRIAL_EXPIRING,
    NotificationType.SUBSCRIPTION_EXPIRING,
    NotificationType.SUBSCRIPTION_RENEWED ->
        null to SubscriptionScreen()
    // Direct nudge without a destination → fall back to the user profile screen.
    NotificationType.NUDGE ->
        null to UserProfileScreen()
    // Admin events have no dedicated screen in this mapping, so they open the profile screen
    // without an access check.
    NotificationType.ADMIN_NEW_SIGNUP,
    NotificationType.ADMIN_NEW_SUBSCRIPTION,
    NotificationType.ADMIN_MPESA_GO_LIVE_REQUEST ->
        null to UserProfileScreen()
    NotificationType.REFERRAL_REWARD_EARNED,
    NotificationType.REFERRAL_DAYS_APPLIED ->
        null to ReferralScreen()
}

/**
 * Each destination gets a fresh screen instance, and its launch flags choose which dialog, sheet
 * or section opens on arrival.
 */
fun nudgeDestinationMapping(
    destination: NudgeDestination,
): Pair<AccessAction?, Screen> = when (destination) {
    NudgeDestination.SUBSCRIPTION -> null to SubscriptionScreen()
    NudgeDestination.PROFILE -> null to UserProfileScreen()
    NudgeDestination.CATALOG -> AccessAction.MANAGE_SALES to CatalogScreen()
    NudgeDestination.ORDERS -> AccessAction.MANAGE_ORDERS to OrderScreen()
    NudgeDestination.INVENTORY -> AccessAction.MANAGE_INVENTORY to InventoryScreen()
    NudgeDestination.DASHBOARD -> AccessAction.VIEW_REPORTS to DashboardScreen()
    // The openFeedbackOnLaunch flag is paired with applyTabDeepLink, which also asks the profile router to
    // open feedback for this destination.
    NudgeDestination.FEEDBACK -> null to UserProfileScreen(openFeedbackOnLaunch = true)
    // ExpenseScreen is hosted in InventoryTab, so applyTabDeepLink also asks the inventory router
    // to open the expense sheet.
    NudgeDestination.ADD_EXPENSE -> AccessAction.MANAGE_INVENTORY to ExpenseScreen(openAddSheetOnLaunch = true)
    NudgeDestination.ADD_PRODUCT -> AccessAction.MANAGE_INVENTORY to InventoryScreen(openAddDialogOnLaunch = true)
    NudgeDestination.ADD_CATEGORY -> AccessAction.MANAGE_INVENTORY to InventoryScreen(openCategoryDialogOnLaunch = true)
    // The settings destinations share one screen type and one required action, and differ only in
    // which section flag is set.
    NudgeDestination.CUSTOMER_SETTINGS -> AccessAction.SETTINGS_UPDATE_BUSINESS to StoreSettingsScreen(openCustomers = true)
    NudgeDestination.STORE_SETTINGS -> AccessAction.SETTINGS_UPDATE_BUSINESS to StoreSettingsScreen()
    NudgeDestination.RECEIPT_SETTINGS -> AccessAction.SETTINGS_UPDATE_BUSINESS to StoreSettingsScreen(openReceipts = true)
    NudgeDestination.PRINTER_SETTINGS -> AccessAction.SETTINGS_UPDATE_BUSINESS to StoreSettingsScreen(openPrinter = true)
    NudgeDestination.RETURN_RULES -> AccessAction.SETTINGS_UPDATE_BUSINESS to StoreSettingsScreen(openReturns = true)
    NudgeDestination.ACCOUNTS -> AccessAction.VIEW_REPORTS to AccountsScreen()
    NudgeDestination.USER_MANAGEMENT -> AccessAction.MANAGE_USERS to UserManagementScreen()
    NudgeDestination.NOTIFICATIONS -> null to NotificationsScreen()
    NudgeDestination.STOCK_TRACKER -> AccessAction.MANAGE_INVENTORY to StockTrackerScreen()
    NudgeDestination.PRODUCT_INSIGHTS -> AccessAction.VIEW_REPORTS to ProductInsightsScreen()
    NudgeDestination.STORE_CREDIT -> AccessAction.VIEW_REPORTS to StoreCreditScreen()
    // This is the same restock target used for LOW_STOCK_ALERT, so both entry points open the
    // builder with low-stock items preselected.
    NudgeDestination.RESTOCK -> AccessAction.INVENTORY_RESTOCK to RestockBuilderScreen(emptyList(), preselectLowStock = true)
    NudgeDestination.SUPPLIERS -> AccessAction.MANAGE_INVENTORY to SupplierManagementScreen()
    NudgeDestination.REGULAR_ORDERS -> AccessAction.MANAGE_SALES to CustomersScreen()
    NudgeDestination.AUTH_SETTINGS -> AccessAction.MANAGE_SETTINGS to AuthenticationSettingsScreen()
}

/**
 * Returns the [Tab] that owns [target] when the screen is shown inside a tab rather than pushed,
 * or null otherwise.
 */
fun deepLinkFallbackTab(target: Screen): Tab? = when (target) {
    is SubscriptionScreen -> ProfileTab
    is ExpenseScreen -> InventoryTab
    else -> null
}

/**
 * Sends the tab intents that open the sheet or section matching [destination] and [target]
 * through the inventory and profile tab routers.
 */
fun applyTabDeepLink(
    destination: NudgeDestination?,
    target: Screen,
    inventoryRouter: InventoryTabIntentRouter,
    profileRouter: ProfileTabIntentRouter,
) {
    // The first matching branch wins. The InventoryScreen and UserProfileScreen cases need both
    // the screen type and the destination, because other destinations produce the same screen
    // types; for example, INVENTORY gives a plain InventoryScreen, which matches no branch and
    // sends nothing. SubscriptionScreen and ExpenseScreen match on type alone, so a
    // SubscriptionScreen derived from a notification with a null destination still calls
    // requestOpenSubscription.
    when {
        target is InventoryScreen && destination == NudgeDestination.ADD_PRODUCT ->
            inventoryRouter.requestOpen(InventoryType.PRODUCT_ITEM, openAddDialog = true)
        target is InventoryScreen && destination == NudgeDestination.ADD_CATEGORY ->
            inventoryRouter.requestOpen(InventoryType.PRODUCT_ITEM, openCategoryDialog = true)
        target is UserProfileScreen && destination == NudgeDestination.FEEDBACK ->
            profileRouter.requestOpenFeedback()
        target is SubscriptionScreen ->
            profileRouter.requestOpenSubscription()
        target is ExpenseScreen ->
            inventoryRouter.requestOpenExpenseSheet()
    }
}

fun resolveNotificationTargetScreen(
    target: NotificationTarget,
    role: RoleDomain,
    accessManagerUseCase: AccessManagerUseCase,
): Screen {
    // For example, destination ADD_EXPENSE yields (MANAGE_INVENTORY, ExpenseScreen), while a null
    // destination with type LOW_STOCK_ALERT yields (INVENTORY_RESTOCK, RestockBuilderScreen).
    val (requiredAction, targetScreen) = target.destination?.let {
        nudgeDestinationMapping(it) ?: notificationTargetMapping(target.type)
    } ?: notificationTargetMapping(target.type)
    return when {
        // Only a non-null action is checked. For example, a role without VIEW_REPORTS that
        // receives DAILY_SUMMARY gets getDefaultScreen(role) instead of DashboardScreen.
        requiredAction != null && !accessManagerUseCase.canPerformAction(role, requiredAction) ->
            accessManagerUseCase.getDefaultScreen(role)
        else -> targetScreen
    }
}
