package com.garmenix.project.ui.screens.team.composables

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import com.garmenix.project.domain.models.authentication.LoginMethod
import com.garmenix.project.ui.screens.team.TeamAction
import com.garmenix.project.ui.screens.team.TeamUiState

/**
 * Team screen content. Lays everything out inside a [BoxWithConstraints] so the
 * body can adapt to the available width.
 */
@Composable
fun TeamContent(
    state: TeamUiState,
    businessName: String,
    loginMethod: LoginMethod,
    operatorLimit: Int?,
    addMemberOpen: Boolean,
    onAddMemberOpenChange: (Boolean) -> Unit,
    onSeatLimitReached: () -> Unit,
    protect: (() -> Unit) -> Unit,
    onBack: () -> Unit,
    onAction: (TeamAction) -> Unit,
    snackbarHostState: SnackbarHostState,
    isSnackbarError: Boolean,
) {
    // The content is composed during measurement and recomposed whenever the incoming constraints
    // change, so width-based layout follows resizing or rotation.
    BoxWithConstraints {
        // The receiver scope is passed last so the body can read maxWidth and maxHeight. Every
        // other argument is forwarded unchanged by name.
        teamContentLambda0(
            state = state,
            businessName = businessName,
            loginMethod = loginMethod,
            operatorLimit = operatorLimit,
            addMemberOpen = addMemberOpen,
            onAddMemberOpenChange = onAddMemberOpenChange,
            onSeatLimitReached = onSeatLimitReached,
            protect = protect,
            onBack = onBack,
            onAction = onAction,
            snackbarHostState = snackbarHostState,
            isSnackbarError = isSnackbarError,
            this@BoxWithConstraints,
        )
    }
}

private const val TABLE_FROM = 3
private const val SEARCH_FROM = 6
