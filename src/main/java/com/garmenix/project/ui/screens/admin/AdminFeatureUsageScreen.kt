/*
 * Shows the admin feature-usage screen as a Voyager screen: it gets a Koin-provided screen model,
 * collects its state, and passes that state and callbacks to AdminFeatureUsageContent inside a
 * Scaffold. A one-shot event in the state becomes a snackbar and is then reported back to the
 * model.
 */
package com.garmenix.project.ui.screens.admin

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.ScreenKey
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.currentOrThrow
import cafe.adriel.voyager.navigator.LocalNavigator
import com.garmenix.project.ui.screens.composables.common.OraSnackbarHost

class AdminFeatureUsageScreen : Screen {

    override val key: ScreenKey
        get() = super.key

    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        val screenModel = koinScreenModel<AdminFeatureUsageScreenModel>()
        val state by screenModel.state.collectAsState()
        // Remembered so the same snackbar host state survives recomposition.
        val snackbarHostState = remember { SnackbarHostState() }

        // Keyed on state.event, so the effect restarts only when the event changes. showSnackbar
        // suspends until the snackbar is dismissed, and only then is ConsumeEvent sent back to the
        // model.
        LaunchedEffect(state.event) {
            when (val event = state.event) {
                is AdminFeatureUsageEvent.ShowSnackbar -> {
                    snackbarHostState.showSnackbar(event.message)
                    screenModel.onAction(AdminFeatureUsageAction.ConsumeEvent)
                }
                null -> Unit
            }
        }

        Scaffold(
            snackbarHost = { OraSnackbarHost(snackbarHostState) },
            contentWindowInsets = WindowInsets.navigationBars,
        ) { padding ->
            AdminFeatureUsageContent(
                state = state,
                onAction = screenModel::onAction,
                onBackClick = { navigator.pop() },
                modifier = Modifier.padding(padding),
            )
        }
    }
}
