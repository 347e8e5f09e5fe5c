/*
 * Binds the devices UI to its Koin-provided screen model: state is collected and passed to
 * DevicesContent, user actions go back through onAction, and snackbar events are shown and then
 * reported as consumed.
 */
package com.garmenix.project.ui.screens.profile.devices

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

class DevicesScreen(
    private val isOwner: Boolean,
) : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        val screenModel = koinScreenModel<DevicesScreenModel>()
        val state by screenModel.state.collectAsState()
        val snackbarHostState = remember { SnackbarHostState() }

        // Keyed on Unit, so Start with the owner flag is sent once each time this screen enters
        // composition, not on every recomposition.
        LaunchedEffect(Unit) {
            screenModel.onAction(DevicesAction.Start(isOwner))
        }

        // Shows the pending event once, then tells the model it was handled
        LaunchedEffect(state.event) {
            when (val event = state.event) {
                is DevicesEvent.ShowSnackbar -> {
                    // showSnackbar suspends until the snackbar is dismissed, so ConsumeEvent is
                    // sent only afterwards; if state.event changes first, this effect is cancelled
                    // and restarted without consuming the old event.
                    snackbarHostState.showSnackbar(event.message)
                    screenModel.onAction(DevicesAction.ConsumeEvent)
                }

                null -> Unit
            }
        }

        DevicesContent(
            state = state,
            snackbarHostState = snackbarHostState,
            onAction = screenModel::onAction,
            onBackClick = { navigator.pop() },
        )
    }
}
