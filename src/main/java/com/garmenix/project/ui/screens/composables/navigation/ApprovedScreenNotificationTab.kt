/*
 * Routes a pending notification once the user role is known: the target becomes a screen, a tab is
 * picked for it, and the screen is either opened inside that tab through its intent router or
 * pushed on the root stack. The router's target is consumed after either path.
 */
package com.garmenix.project.ui.screens.composables.navigation

import androidx.compose.runtime.State
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.tab.Tab
import cafe.adriel.voyager.navigator.tab.TabNavigator
import com.garmenix.project.domain.services.InventoryTabIntentRouter
import com.garmenix.project.domain.services.NotificationNavigationRouter
import com.garmenix.project.domain.services.NotificationTarget
import com.garmenix.project.domain.services.ProfileTabIntentRouter
import com.garmenix.project.domain.usecases.AccessManagerUseCase
import com.garmenix.project.ui.screens.composables.navigation.tabs.PrimaryTabs
import com.garmenix.project.ui.screens.user.UserUiState

/**
 * Selects the tab for the pending notification target and applies its deep link, or pushes the
 * screen onto [rootNavigator] when no tab fits, then consumes the target.
 */
@Suppress("ModifierMissingCheck")
internal fun approvedScreenNotificationTab(
    userState: UserUiState,
    accessManagerUseCase: AccessManagerUseCase,
    tabNavigator: TabNavigator,
    inventoryTabIntentRouter: InventoryTabIntentRouter,
    profileTabIntentRouter: ProfileTabIntentRouter,
    rootNavigator: Navigator?,
    notificationRouter: NotificationNavigationRouter,
    pendingNotificationTarget: State<NotificationTarget?>,
) {
    // No pending target means there is nothing to route.
    val pending = pendingNotificationTarget.value ?: return
    // Without a role the function returns before consuming, so the target stays pending for a
    // later call.
    val role = userState.userRole ?: return
    val targetScreen = resolveNotificationTargetScreen(pending, role, accessManagerUseCase)
    // The primary tab mapping wins, and the deep-link fallback is asked only when that mapping
    // returns null.
    val targetTab: Tab? = PrimaryTabs.defaultTabFor(targetScreen)
        ?: deepLinkFallbackTab(targetScreen)
    if (targetTab != null) {
        if (tabNavigator.current != targetTab) {
            tabNavigator.current = targetTab
        }
        // Runs after the tab switch, so the deep link reaches the tab that is now shown.
        applyTabDeepLink(
            pending.destination,
            targetScreen,
            inventoryTabIntentRouter,
            profileTabIntentRouter,
        )
    } else if (rootNavigator?.lastItemOrNull?.let { it::class } !=
        targetScreen::class
    ) {
        // Screens are compared by class, so a screen of the same class on top blocks the push; a
        // null root navigator skips it too.
        rootNavigator?.push(targetScreen)
    }
    // Reached on both paths, so the target is cleared even when nothing was pushed.
    notificationRouter.consumeTarget()
}
