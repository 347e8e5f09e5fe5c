package com.garmenix.project.ui.screens.profile

import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.garmenix.project.domain.usecases.EntitlementUseCase
import com.garmenix.project.domain.usecases.GatedFeature
import com.garmenix.project.ui.screens.composables.common.BackButton
import com.garmenix.project.ui.screens.composables.common.OraSnackbarHost

class NotificationSettingsScreen : Screen {

    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        val screenModel = koinScreenModel<NotificationSettingsScreenModel>()
        val subscriptionScreenModel = koinScreenModel<SubscriptionScreenModel>()
        val uiState by screenModel.state.collectAsState()
        val subscriptionState by subscriptionScreenModel.state.collectAsState()
        val snackbarHostState = remember { SnackbarHostState() }

        // Keyed on the event, so a new event cancels this coroutine and restarts it. showSnackbar
        // suspends until the snackbar is dismissed or times out, so an event replaced before then
        // is never consumed.
        LaunchedEffect(uiState.event) {
            when (val event = uiState.event) {
                is NotificationSettingsEvent.ShowSnackbar -> {
                    snackbarHostState.showSnackbar(event.message)
                    // Clearing the event stops the same snackbar from showing again if the screen
                    // re-enters composition.
                    screenModel.onAction(NotificationSettingsAction.ConsumeEvent)
                }
                null -> Unit
            }
        }

        // Low stock alerts require the Growth plan
        val hasGrowthAccess = EntitlementUseCase.check(
            GatedFeature.LowStockAlerts,
            subscriptionState.status,
        ).isAllowed

        // The plan name passed here matches the Growth plan gating low stock alerts.
        val onLockedClick = { navigator.push(SubscriptionScreen("Growth")) }

        Scaffold(
            topBar = {
                TopAppBar(
                    title = {},
                    navigationIcon = {
                        BackButton(onClick = { navigator.pop() })
                    },
                )
            },
            snackbarHost = { OraSnackbarHost(snackbarHostState) },
        ) { paddingValues ->
            NotificationSettingsContent(
                uiState = uiState,
                onAction = screenModel::onAction,
                paddingValues = paddingValues,
                hasGrowthAccess = hasGrowthAccess,
                onLockedClick = onLockedClick,
            )
        }
    }
}
