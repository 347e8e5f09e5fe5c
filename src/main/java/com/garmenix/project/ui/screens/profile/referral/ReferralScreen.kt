/*
 * Shows the referral screen: it records a view, gets its screen model from Koin and passes the
 * collected state and an action callback to ReferralContent. Snackbar events in the state are
 * shown through a remembered host and then reported back as consumed, and back clicks pop the
 * navigator.
 */
package com.garmenix.project.ui.screens.profile.referral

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
import com.garmenix.project.domain.models.admin.ScreenViewKey
import com.garmenix.project.ui.helpers.RecordScreenView

class ReferralScreen : Screen {
    @Composable
    override fun Content() {
        RecordScreenView(ScreenViewKey.REFERRALS)
        val navigator = LocalNavigator.currentOrThrow
        val screenModel = koinScreenModel<ReferralScreenModel>()
        val state by screenModel.state.collectAsState()
        val snackbarHostState = remember { SnackbarHostState() }

        // Keyed on state.event, so the effect restarts only when the event changes, and a new
        // event cancels a snackbar still showing.
        LaunchedEffect(state.event) {
            val event = state.event
            if (event is ReferralEvent.ShowSnackbar) {
                snackbarHostState.showSnackbar(event.message)
                // Reached only after showSnackbar returns once the snackbar is dismissed, so the
                // event is consumed after it has been shown.
                screenModel.onAction(ReferralAction.ConsumeEvent)
            }
        }

        ReferralContent(
            state = state,
            snackbarHostState = snackbarHostState,
            onAction = screenModel::onAction,
            onBackClick = { navigator.pop() }
        )
    }
}
