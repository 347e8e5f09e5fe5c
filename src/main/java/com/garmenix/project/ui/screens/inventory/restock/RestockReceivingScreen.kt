/*
 * Shows the receiving screen for one restock request. It gets a Koin-provided screen model, asks
 * it to load the request by id, and collects its state. A top bar shows the supplier, status chip
 * and dates above RestockReceivingContent, whose user actions go straight back to the model's
 * onAction. One-shot events in the state are shown as snackbars and then consumed.
 */
package com.garmenix.project.ui.screens.inventory.restock

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

import com.garmenix.project.data.receipt.formatDateForReceipt
import com.garmenix.project.ui.screens.composables.common.BackButton
import com.garmenix.project.ui.screens.composables.common.OraSnackbarHost

import kotlinx.coroutines.launch

data class RestockReceivingScreen(val requestId: String) : Screen {
    @Composable
    override fun Content() {
        // currentOrThrow throws if this screen is composed outside a Voyager Navigator, so the
        // back button can always pop.
        val navigator = LocalNavigator.currentOrThrow
        val screenModel = koinScreenModel<RestockReceivingScreenModel>()
        val state by screenModel.state.collectAsState()
        val snackbarHostState = remember { SnackbarHostState() }
        val scope = rememberCoroutineScope()

        // Keyed on requestId, so Load is sent once when the screen enters composition and again
        // only if the id changes, not on every recomposition.
        LaunchedEffect(requestId) {
            screenModel.onAction(RestockReceivingAction.Load(requestId))
        }
        // Restarts whenever state.event changes; ConsumeEvent follows each snackbar so the same
        // event is not shown twice, and a null event does nothing.
        LaunchedEffect(state.event) {
            when (val event = state.event) {
                is RestockReceivingEvent.ShowSnackbar -> {
                    // showSnackbar suspends until the snackbar is dismissed, so it runs in the
                    // remembered scope; consuming the event restarts this effect, and the snackbar
                    // must not be cancelled with it.
                    scope.launch { snackbarHostState.showSnackbar(event.message) }
                    screenModel.onAction(RestockReceivingAction.ConsumeEvent)
                }
                null -> Unit
            }
        }

        Scaffold(
            topBar = {
                TopAppBar(
                    title = {
                        Column {
                            val request = state.request
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // Shows "Receiving" until a request has loaded, when state.request
                                // is still null.
                                Text(
                                    text = state.request?.supplierName ?: "Receiving",
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                )
                                request?.let { RestockStatusChip(it.status) }
                            }
                            request?.let { item ->
                                val sentLabel = "Sent ${item.requestDate.formatDateForReceipt()}"
                                // With no need-by date the subtitle is just "Sent …"; otherwise "
                                // · Need by " and the raw value are appended, unlike the formatted
                                // sent date.
                                val needByLabel = item.needByDate?.let { " · Need by $it" }.orEmpty()
                                Text(
                                    text = sentLabel + needByLabel,
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                        }
                    },
                    navigationIcon = { BackButton(onClick = { navigator.pop() }) },
                )
            },
            snackbarHost = { OraSnackbarHost(snackbarHostState) },
        ) { padding ->
            RestockReceivingContent(
                state = state,
                onAction = screenModel::onAction,
                modifier = Modifier.padding(padding),
            )
        }
    }
}
