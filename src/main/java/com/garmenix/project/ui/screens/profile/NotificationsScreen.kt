/*
 * Shows the notifications screen inside a Voyager navigator and connects a Koin-provided screen
 * model's state and actions to NotificationsContent. One-shot navigation events arrive in
 * state.event. Each one pops this screen and then sends ConsumeEvent so it is not handled twice.
 * Leaving the composition marks every notification as read.
 */
package com.garmenix.project.ui.screens.profile

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.garmenix.project.domain.models.admin.ScreenViewKey
import com.garmenix.project.domain.services.NotificationNavigationRouter
import com.garmenix.project.ui.helpers.RecordScreenView
import com.garmenix.project.ui.screens.profile.composables.NotificationsContent
import org.koin.compose.koinInject

class NotificationsScreen : Screen {
    @Composable
    override fun Content() {
        RecordScreenView(ScreenViewKey.NOTIFICATIONS)
        val screenModel = koinScreenModel<NotificationsScreenModel>()
        val state by screenModel.state.collectAsState()
        val navigator = LocalNavigator.currentOrThrow
        val notificationRouter = koinInject<NotificationNavigationRouter>()

        // Mark all as read when the screen leaves the composition.
        DisposableEffect(Unit) {
            // Keyed on Unit, so this is registered once and runs only when the screen finally
            // leaves the composition, not on each recomposition.
            onDispose { screenModel.onAction(NotificationsAction.MarkAllRead) }
        }

        // Keyed on the event itself, so it reruns whenever the event changes, including when it is
        // cleared back to null.
        LaunchedEffect(state.event) {
            when (val event = state.event) {
                NotificationsEvent.NavigateBack -> {
                    navigator.pop()
                    screenModel.onAction(NotificationsAction.ConsumeEvent)
                }

                is NotificationsEvent.NavigateToTarget -> {
                    // The target is handed to the router before the pop, so it is recorded before
                    // this screen leaves the stack.
                    notificationRouter.setTarget(event.type, event.destination)
                    navigator.pop()
                    screenModel.onAction(NotificationsAction.ConsumeEvent)
                }

                null -> {}
            }
        }

        NotificationsContent(
            state = state,
            onAction = screenModel::onAction,
            onBack = { navigator.pop() },
            onNavigateToSettings = { navigator.push(NotificationSettingsScreen()) }
        )
    }
}
