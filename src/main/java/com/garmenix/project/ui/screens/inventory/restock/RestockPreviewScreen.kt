/*
 * Shows a restock request as a report preview and sends every user choice to
 * RestockPreviewScreenModel as an action. The screen model's state drives the UI. isBusy disables
 * and relabels Save. isSaved swaps the Save bar for the success sheet and changes where Back goes.
 * The event field carries snackbar or navigation requests, which a LaunchedEffect handles and then
 * acknowledges with ConsumeEvent. The request reaches the screen model through SetRequest once for
 * each request value.
 */
package com.garmenix.project.ui.screens.inventory.restock

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Button
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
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
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.garmenix.project.domain.models.RestockRequestDomain
import com.garmenix.project.ui.screens.composables.common.BackButton
import com.garmenix.project.ui.screens.composables.common.OraSnackbarHost
import com.garmenix.project.ui.screens.inventory.restock.preview.RestockPreviewContent
import com.garmenix.project.ui.screens.inventory.restock.preview.RestockSuccessSheet
import com.garmenix.project.ui.theme.FormTokens
import kotlinx.coroutines.launch

/**
 * Upper bound for the Save button, because widthIn comes before fillMaxWidth. A 600dp bar gives a
 * 360dp button, while a 320dp phone gives 288dp after the 16dp side padding.
 */
private val RESTOCK_SAVE_BUTTON_MAX_WIDTH = 360.dp

/**
 * Preview of the restock report. On Save it shows the post-save sheet
 * (Share, Print/PDF, Done); those actions only run from its buttons.
 */
data class RestockPreviewScreen(
    @Transient val request: RestockRequestDomain?,
) : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        // The transient request does not survive a cold reload; pop back cleanly.
        if (request == null) {
            // The pop runs in an effect rather than during composition. The early return means the
            // screen model is never obtained for a null request.
            LaunchedEffect(Unit) { navigator.pop() }
            return
        }
        val screenModel = koinScreenModel<RestockPreviewScreenModel>()
        val state by screenModel.state.collectAsState()
        val snackbarHostState = remember { SnackbarHostState() }
        val scope = rememberCoroutineScope()

        // Seed the screen model with the request.
        LaunchedEffect(request) { screenModel.onAction(RestockPreviewAction.SetRequest(request)) }

        // Back returns to the previous screen; once saved it leaves the whole builder flow.
        val exitFlow: () -> Unit = { navigator.popUntil { it !is RestockBuilderScreen && it !is RestockPreviewScreen } }
        val handleBack: () -> Unit = { if (state.isSaved) exitFlow() else navigator.pop() }

        // Keyed on the event value, so the effect reruns only when the value changes. Keys compare
        // by equals, so two equal events in a row fire twice only if the first was consumed in
        // between.
        LaunchedEffect(state.event) {
            when (val event = state.event) {
                is RestockPreviewEvent.ShowSnackbar -> {
                    // Launched in the remembered scope because showSnackbar suspends until the
                    // snackbar is dismissed. Run inline, it would hold up ConsumeEvent and be
                    // cancelled when the key changes.
                    scope.launch { snackbarHostState.showSnackbar(event.message) }
                    screenModel.onAction(RestockPreviewAction.ConsumeEvent)
                }
                RestockPreviewEvent.NavigateAway -> {
                    // Leaves the whole flow whether or not the report was saved.
                    exitFlow()
                    screenModel.onAction(RestockPreviewAction.ConsumeEvent)
                }
                null -> Unit
            }
        }

        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text("Restock preview") },
                    navigationIcon = { BackButton(handleBack) },
                    windowInsets = WindowInsets(0, 0, 0, 0),
                )
            },
            bottomBar = {
                if (!state.isSaved) {
                    Surface(tonalElevation = 3.dp, shadowElevation = 8.dp) {
                        Box(
                            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            Button(
                                onClick = { screenModel.onAction(RestockPreviewAction.Save) },
                                modifier = Modifier.widthIn(max = RESTOCK_SAVE_BUTTON_MAX_WIDTH).fillMaxWidth(),
                                enabled = !state.isBusy,
                                shape = FormTokens.buttonShape,
                                colors = FormTokens.buttonColors(),
                            ) { Text(if (state.isBusy) "Saving..." else "Save") }
                        }
                    }
                }
            },
            snackbarHost = { OraSnackbarHost(snackbarHostState) },
        ) { padding ->
            RestockPreviewContent(
                request = request,
                branding = state.branding,
                modifier = Modifier.padding(padding),
            )
        }

        // Shown exactly when the Save bar above is hidden, since both depend on isSaved. The sheet
        // uses the screen's own request, not a copy from state.
        if (state.isSaved) {
            RestockSuccessSheet(
                request = request,
                isBusy = state.isBusy,
                onShare = { screenModel.onAction(RestockPreviewAction.Share) },
                onPrintOrSave = { screenModel.onAction(RestockPreviewAction.PrintOrSave) },
                onDone = { screenModel.onAction(RestockPreviewAction.Done) },
            )
        }
    }
}

