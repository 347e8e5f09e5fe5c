/*
 * Shows the approvals screen, feeding an approvals screen model with the current business and the
 * user directory, then drawing its state with a snackbar overlay. Business and user screen models
 * are read only for their state. A Start action goes out once a business id is known. Names, role
 * and actor are resent whenever they change. One-shot events in the state are carried out and then
 * consumed, so a recomposition does not replay them.
 */
package com.garmenix.project.ui.screens.approvals

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.garmenix.project.domain.models.supabase.displayName
import com.garmenix.project.ui.screens.business.BusinessScreenModel
import com.garmenix.project.ui.screens.composables.common.OraSnackbarHost
import com.garmenix.project.ui.screens.stocktracker.StockTrackerScreen
import com.garmenix.project.ui.screens.user.UserScreenModel

class ApprovalsScreen : Screen {

    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        val screenModel = koinScreenModel<ApprovalsScreenModel>()
        val businessScreenModel = koinScreenModel<BusinessScreenModel>()
        val userScreenModel = koinScreenModel<UserScreenModel>()

        val state by screenModel.state.collectAsState()
        val businessState by businessScreenModel.state.collectAsState()
        val userState by userScreenModel.state.collectAsState()
        val snackbarHostState = remember { SnackbarHostState() }

        // Keyed on the business id, so switching business restarts the screen model; while the id
        // is null nothing is sent.
        LaunchedEffect(businessState.businessId) {
            businessState.businessId?.let { screenModel.onAction(ApprovalsAction.Start(it)) }
        }

        // The active user's cached role wins, otherwise the user's own role.
        val actor = userState.currentActiveUser
        // For example, an active user whose roleId is missing from rolesCache falls back to
        // userRole; with no active user userRole is used directly, and the name is null if neither
        // exists.
        val role = (actor?.let { userState.rolesCache[it.roleId] ?: userState.userRole }
            ?: userState.userRole)?.roleName

        // Pass user names (or e-mails when blank) by user id to the screen model.
        LaunchedEffect(userState.usersList, role, actor?.userId) {
            // associate keeps the last entry for a repeated userId, and a blank name with a null
            // e-mail maps to an empty string.
            val map = userState.usersList.associate { u ->
                u.userId to u.displayName.ifBlank { u.email ?: "" }
            }
            screenModel.onAction(
                ApprovalsAction.SetPeople(
                    userNames = map,
                    role = role,
                    actorId = actor?.userId.orEmpty(),
                )
            )
        }

        // showSnackbar suspends until the snackbar is dismissed, so the event is consumed only
        // afterwards; if the event changes first, this run is cancelled before consuming.
        LaunchedEffect(state.event) {
            when (val e = state.event) {
                is ApprovalsEvent.ShowSnackbar -> {
                    snackbarHostState.showSnackbar(e.message)
                    screenModel.onAction(ApprovalsAction.ConsumeEvent)
                }
                ApprovalsEvent.OpenStockTracker -> {
                    navigator.push(StockTrackerScreen())
                    screenModel.onAction(ApprovalsAction.ConsumeEvent)
                }
                null -> Unit
            }
        }

        // Box stacks the snackbar host over the content, and safeDrawingPadding keeps both clear
        // of system bars.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .safeDrawingPadding()
        ) {
            ApprovalsContent(
                state = state,
                onAction = screenModel::onAction,
                onBack = { navigator.pop() },
            )
            OraSnackbarHost(
                hostState = snackbarHostState,
                modifier = Modifier.align(Alignment.BottomCenter),
            )
        }
    }
}
