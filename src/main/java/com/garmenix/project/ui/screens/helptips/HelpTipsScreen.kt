/*
 * Shows the help tips screen as a Voyager screen, taking its own screen model and the
 * authentication screen model from Koin and collecting both states. When a current user id is
 * present, it sends a load action keyed on that id. A snackbar event found in the state is
 * consumed and then shown through a remembered host. Drawing is left to HelpTipsContent, which
 * gets the state, the model's action handler and a back callback that pops the navigator.
 */
package com.garmenix.project.ui.screens.helptips

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.garmenix.project.ui.screens.authentication.AuthenticationScreenModel
import com.garmenix.project.ui.screens.composables.common.OraSnackbarHost
import kotlinx.coroutines.launch

class HelpTipsScreen : Screen {
    @Composable
    override fun Content() {
        // currentOrThrow throws when no Navigator is provided above this screen in the
        // composition.
        val navigator = LocalNavigator.currentOrThrow
        val screenModel = koinScreenModel<HelpTipsScreenModel>()
        val state by screenModel.state.collectAsState()
        val authScreenModel = koinScreenModel<AuthenticationScreenModel>()
        val authState by authScreenModel.state.collectAsState()
        val snackbarHostState = remember { SnackbarHostState() }
        val snackbarScope = rememberCoroutineScope()

        // Load data when userId is available
        LaunchedEffect(authState.currentUserId) {
            // The effect restarts whenever the user id changes; while it is null, no load action
            // is sent.
            authState.currentUserId?.let { userId ->
                screenModel.onAction(HelpTipsAction.Load(userId))
            }
        }

        // Handle one-shot snackbar events
        LaunchedEffect(state.event) {
            // Keyed on state.event, so each new event value restarts this block.
            when (val event = state.event) {
                is HelpTipsEvent.ShowSnackbar -> {
                    // showSnackbar suspends until the snackbar is dismissed, so it runs in the
                    // screen's scope and the event is consumed without waiting for that call.
                    screenModel.onAction(HelpTipsAction.ConsumeEvent)
                    // event is the local captured before consuming, so its message is still
                    // available here.
                    snackbarScope.launch { snackbarHostState.showSnackbar(event.message) }
                }
                // A null event means nothing is pending.
                null -> {}
            }
        }

        Scaffold(
            snackbarHost = { OraSnackbarHost(hostState = snackbarHostState) },
            containerColor = MaterialTheme.colorScheme.background,
        ) { innerPadding ->
            Box(modifier = Modifier.padding(innerPadding)) {
                // The back callback pops this screen from the navigator.
                HelpTipsContent(
                    state = state,
                    onAction = screenModel::onAction,
                    onBackClick = { navigator.pop() },
                )
            }
        }
    }
}
