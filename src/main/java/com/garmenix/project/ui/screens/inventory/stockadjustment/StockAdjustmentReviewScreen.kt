/*
 * Screen for approving or rejecting stock adjustment requests that are still pending. It reads the
 * business id from BusinessScreenModel and asks StockAdjustmentScreenModel to fetch that
 * business's requests once an id is known. Only requests whose status is PENDING are listed.
 * Approve and Reject send the request id to the model as actions. Messages and failures the model
 * reports come back through its state, appear as snackbars and are then cleared from the model.
 */
package com.garmenix.project.ui.screens.inventory.stockadjustment

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.garmenix.project.domain.models.supabase.inventory.StockAdjustmentStatus
import com.garmenix.project.domain.utils.formatQuantity
import com.garmenix.project.ui.screens.business.BusinessScreenModel
import com.garmenix.project.ui.screens.composables.common.BackButton
import com.garmenix.project.ui.screens.composables.common.OraSnackbarHost

/** The business's pending stock adjustment requests, each approved or rejected here. */
class StockAdjustmentReviewScreen : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        val screenModel = koinScreenModel<StockAdjustmentScreenModel>()
        val businessScreenModel = koinScreenModel<BusinessScreenModel>()
        val state by screenModel.state.collectAsState()
        val businessState by businessScreenModel.state.collectAsState()

        // Keyed on the business id, the fetch runs once per distinct id and again if the id
        // changes. A null or blank id sends nothing, so the list stays empty until an id arrives.
        LaunchedEffect(businessState.businessId) {
            businessState.businessId?.takeIf { it.isNotBlank() }?.let { businessId ->
                screenModel.onAction(StockAdjustmentAction.FetchRequests(businessId))
            }
        }
        // The filter reruns on each recomposition, so a request whose status in state is no longer
        // PENDING drops out of the list without further work here.
        val pending = state.requests.filter { it.status == StockAdjustmentStatus.PENDING }
        // A decision's message or failure shows as a snackbar.
        val snackbarHostState = remember { SnackbarHostState() }
        // Called on every composition; its LaunchedEffect restarts only when the event or the
        // error changes.
        StockAdjustmentSnackbars(state, screenModel, snackbarHostState)

        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text("Review stock adjustments") },
                    navigationIcon = { BackButton(onClick = { navigator.pop() }) },
                )
            },
            snackbarHost = { OraSnackbarHost(snackbarHostState) },
        ) { padding ->
            when {
                // The spinner shows only when nothing pending is available. A reload while pending
                // items exist keeps the list visible.
                state.isLoading && pending.isEmpty() ->
                    Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                // Reached when not loading and nothing is pending, including after a failed fetch;
                // that failure goes to a snackbar, not into this message.
                pending.isEmpty() ->
                    Box(Modifier.fillMaxSize().padding(padding).padding(24.dp), contentAlignment = Alignment.Center) {
                        Text(
                            text = "No stock adjustments waiting for review.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                else -> LazyColumn(
                    modifier = Modifier.fillMaxSize().padding(padding),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Request ids are the item keys and must be unique across the pending list.
                    items(pending, key = { it.id }) { request ->
                        Card(modifier = Modifier.fillMaxWidth()) {
                            Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                                Text(request.itemName, fontWeight = FontWeight.SemiBold)
                                // Both quantities pass through formatQuantity and are joined by an
                                // arrow, previous on the left and requested on the right.
                                Text(
                                    text = "${request.previousQuantity.formatQuantity()} → " +
                                        request.requestedQuantity.formatQuantity(),
                                    style = MaterialTheme.typography.bodyMedium,
                                )
                                // A blank or whitespace-only reason is left out rather than drawn
                                // as an empty line.
                                if (request.reason.isNotBlank()) {
                                    Text(request.reason, style = MaterialTheme.typography.bodySmall)
                                }
                                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                    // Each button sends only the id. The outcome arrives later
                                    // through state and the snackbars, and the buttons are not
                                    // disabled in the meantime.
                                    Button(onClick = { screenModel.onAction(StockAdjustmentAction.Approve(request.id)) }) {
                                        Text("Approve")
                                    }
                                    OutlinedButton(onClick = { screenModel.onAction(StockAdjustmentAction.Reject(request.id)) }) {
                                        Text("Reject")
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/** Shows the model's message or failure as a snackbar, then clears it from the model. */
@Composable
fun StockAdjustmentSnackbars(state: StockAdjustmentUiState, screenModel: StockAdjustmentScreenModel, snackbarHostState: SnackbarHostState) {
    // Keyed on event and error, so when either changes, the running coroutine is cancelled and
    // restarted with the new values. showSnackbar suspends until the snackbar is dismissed or
    // times out. An event message and an error therefore show one after the other, and each is
    // cleared from the model only after being shown.
    LaunchedEffect(state.event, state.error) {
        (state.event as? StockAdjustmentEvent.ShowSnackbar)?.let { snackbarHostState.showSnackbar(it.message) }
        state.error?.let { snackbarHostState.showSnackbar(it) }
        // Any non-null event is consumed, whatever its type, even one that showed nothing above.
        if (state.event != null) screenModel.onAction(StockAdjustmentAction.ConsumeEvent)
        if (state.error != null) screenModel.onAction(StockAdjustmentAction.DismissError)
    }
}
