/*
 * Shows the store credit ledger by feeding the states of three Koin screen models into one
 * stateless content composable. Once the business id is known, it and the acting user id start the
 * store credit model. One-shot events in that model's state are either shown in a snackbar or
 * turned into navigation, and are then consumed. Export turns the visible holders into an Excel
 * table and hands it to a file saver, whose result is reported through the same snackbar host.
 */
package com.garmenix.project.ui.screens.storecredit

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

import com.garmenix.project.domain.models.admin.ScreenViewKey
import com.garmenix.project.domain.utils.ExcelExporter
import com.garmenix.project.ui.helpers.RecordScreenView
import com.garmenix.project.ui.screens.business.BusinessScreenModel
import com.garmenix.project.ui.screens.composables.common.OraSnackbarHost
import com.garmenix.project.ui.screens.composables.common.moneyDesktopBreakpoint
import com.garmenix.project.ui.screens.user.UserScreenModel

import io.github.vinceglb.filekit.compose.rememberFileSaverLauncher

import kotlinx.coroutines.launch

/**
 * Store Credit screen. The content is a stateless composable ([StoreCreditContent]) driven by
 * [StoreCreditScreenModel] and sized to the screen's own box ([moneyDesktopBreakpoint] decides
 * the desktop layout). The visible ledger can be exported as an Excel sheet through a file saver
 * launched from here.
 */
class StoreCreditScreen : Screen {
    @Composable
    override fun Content() {
        RecordScreenView(ScreenViewKey.STORE_CREDIT)
        val navigator = LocalNavigator.currentOrThrow
        val screenModel = koinScreenModel<StoreCreditScreenModel>()
        val businessScreenModel = koinScreenModel<BusinessScreenModel>()
        val state by screenModel.state.collectAsState()
        val businessState by businessScreenModel.state.collectAsState()
        val userScreenModel = koinScreenModel<UserScreenModel>()
        val userState by userScreenModel.state.collectAsState()

        val snackbarHostState = remember { SnackbarHostState() }
        val scope = rememberCoroutineScope()

        // Null when no user is active, and it is then passed to Start as null.
        val actingUserId = userState.currentActiveUser?.userId
        val businessId = businessState.businessId
        // Start only once the business is known; re-run when the business or acting user changes.
        LaunchedEffect(businessId, actingUserId) {
            // The business id is read again here, but it is the same value that keyed the effect.
            // For example, business "b1" with no active user sends Start("b1", null), and a null
            // business starts nothing.
            businessState.businessId?.let { screenModel.onAction(StoreCreditAction.Start(it, actingUserId)) }
        }

        // Keyed on the event, so consuming it sets the key to null and the effect restarts into
        // the no-op branch.
        LaunchedEffect(state.event) {
            when (val ev = state.event) {
                null -> Unit
                is StoreCreditEvent.ShowSnackbar -> {
                    // showSnackbar suspends until the snackbar is dismissed or times out, so
                    // ConsumeEvent is sent only after it has gone.
                    snackbarHostState.showSnackbar(ev.message)
                    screenModel.onAction(StoreCreditAction.ConsumeEvent)
                }

                StoreCreditEvent.OpenCatalog -> {
                    // The event is cleared before navigating, so it is not left pending in the
                    // model's state once the screen is popped.
                    screenModel.onAction(StoreCreditAction.ConsumeEvent)
                    navigator.popUntilRoot()
                }
            }
        }

        // The saver callback is not a suspend function, so the snackbar is launched in the
        // remembered scope; a null result means no file was saved.
        val exportLauncher = rememberFileSaverLauncher { saved ->
            scope.launch {
                snackbarHostState.showSnackbar(if (saved != null) "Store credit exported" else "Export was cancelled")
            }
        }

        BoxWithConstraints(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .safeDrawingPadding()
        ) {
            // The constraints are measured after safeDrawingPadding, so system insets are excluded
            // from the width that is compared with the breakpoint.
            val isDesktop = maxWidth >= moneyDesktopBreakpoint

            // onExport reads state when it is invoked, so it exports the holders visible at the
            // moment of the click.
            StoreCreditContent(
                state = state,
                isDesktop = isDesktop,
                onAction = screenModel::onAction,
                onBack = { navigator.pop() },
                onExport = {
                    // Export the currently visible holders as an Excel sheet.
                    val (columns, rows) = storeCreditExportTable(state.visibleHolders)
                    exportLauncher.launch(
                        ExcelExporter.tableAsExcel("Store credit", columns, rows),
                        "store-credit", "xls",
                    )
                },
            )

            // Drawn after the content, so the snackbar overlays it at the bottom centre.
            OraSnackbarHost(hostState = snackbarHostState, modifier = Modifier.align(Alignment.BottomCenter))
        }
    }
}
