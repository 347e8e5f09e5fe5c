/*
 * Opens the screen for a pending notification on an inner navigator stack instead of switching
 * tabs, then clears the target from the router.
 */
package com.garmenix.project.ui.screens.composables.navigation

import androidx.compose.runtime.State
import cafe.adriel.voyager.navigator.Navigator
import com.garmenix.project.domain.services.NotificationNavigationRouter
import com.garmenix.project.domain.services.NotificationTarget
import com.garmenix.project.domain.usecases.AccessManagerUseCase
import com.garmenix.project.ui.screens.user.UserUiState

/**
 * Pushes the pending notification's screen onto [innerNavigator] unless it is already on top,
 * then consumes the target.
 */
@Suppress("ModifierMissingCheck")
internal fun approvedScreenPushNotification(
    userState: UserUiState,
    accessManagerUseCase: AccessManagerUseCase,
    innerNavigator: Navigator,
    notificationRouter: NotificationNavigationRouter,
    pendingNotificationTarget: State<NotificationTarget?>,
) {
    val pending = pendingNotificationTarget.value ?: return
    // A missing role returns before consuming, which leaves the target pending.
    val role = userState.userRole ?: return
    val targetScreen = resolveNotificationTargetScreen(pending, role, accessManagerUseCase)
    // Keys are compared rather than classes, so only a screen with the same key already on top
    // suppresses the push.
    if (innerNavigator.lastItemOrNull?.key != targetScreen.key) {
        innerNavigator.push(targetScreen)
    }
    notificationRouter.consumeTarget()
}
