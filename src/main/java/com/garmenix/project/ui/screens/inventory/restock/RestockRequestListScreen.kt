/*
 * Shows the restock request list for the current business, using Voyager for navigation and
 * Koin-provided screen models. Loading starts once BusinessScreenModel exposes a business id, and
 * reruns whenever that id changes. One-shot events held in the list state either push the
 * receiving screen or show a snackbar. Each handled event is followed by ConsumeEvent. Opening and
 * deleting requests are forwarded to the screen model as actions.
 */
package com.garmenix.project.ui.screens.inventory.restock

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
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
import com.garmenix.project.domain.models.admin.ScreenViewKey
import com.garmenix.project.ui.helpers.RecordScreenView
import com.garmenix.project.ui.screens.business.BusinessScreenModel
import com.garmenix.project.ui.screens.composables.common.BackButton
import com.garmenix.project.ui.screens.composables.common.OraSnackbarHost
import kotlinx.coroutines.launch

class RestockRequestListScreen : Screen {

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun Content() {
        RecordScreenView(ScreenViewKey.RESTOCK)
        val navigator = LocalNavigator.currentOrThrow
        val screenModel = koinScreenModel<RestockRequestListScreenModel>()
        val businessScreenModel = koinScreenModel<BusinessScreenModel>()
        val state by screenModel.state.collectAsState()
        val businessState by businessScreenModel.state.collectAsState()
        val snackbarHostState = remember { SnackbarHostState() }
        val scope = rememberCoroutineScope()

        val businessId = businessState.businessId
        // Keying on businessId reruns the load when the business changes. While the id is null
        // nothing is loaded, and the effect fires again once an id arrives.
        LaunchedEffect(businessId) {
            businessState.businessId?.let { id ->
                screenModel.onAction(RestockRequestListAction.Load(id))
            }
        }

        // Handle navigation to receiving and snackbar events
        LaunchedEffect(state.event) {
            // The effect restarts for every new event value, so each event is handled once per
            // arrival. ConsumeEvent is sent afterwards so the model can drop the event and it does
            // not stay pending in state.
            when (val event = state.event) {
                is RestockRequestListEvent.NavigateToReceiving -> {
                    navigator.push(RestockReceivingScreen(event.requestId))
                    screenModel.onAction(RestockRequestListAction.ConsumeEvent)
                }
                is RestockRequestListEvent.ShowSnackbar -> {
                    // showSnackbar suspends until the snackbar is dismissed. Launching it in the
                    // remembered scope keeps it alive after ConsumeEvent changes state.event,
                    // which cancels this effect.
                    scope.launch { snackbarHostState.showSnackbar(event.message) }
                    screenModel.onAction(RestockRequestListAction.ConsumeEvent)
                }
                // A null event means nothing is pending.
                null -> {}
            }
        }

        // The Scaffold's inner padding is passed to the content so the list is not drawn under the
        // top bar.
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text("ODA POS") },
                    navigationIcon = { BackButton(onClick = { navigator.pop() }) },
                )
            },
            snackbarHost = { OraSnackbarHost(snackbarHostState) },
        ) { padding ->
            RestockRequestListContent(
                state = state,
                onOpen = { screenModel.onAction(RestockRequestListAction.OpenRequest(it)) },
                onDelete = { screenModel.onAction(RestockRequestListAction.DeleteRequest(it)) },
                modifier = Modifier.padding(padding),
            )
        }
    }
}
