package com.garmenix.project.ui.screens.team.composables

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.garmenix.project.domain.models.authentication.LoginMethod
import com.garmenix.project.ui.screens.composables.common.BackButton
import com.garmenix.project.ui.screens.composables.common.CollapsibleSearchBarComponent
import com.garmenix.project.ui.screens.team.TeamAction
import com.garmenix.project.ui.screens.team.TeamUiState

// Body of TeamContent's BoxWithConstraints: wide layouts (900dp and up) count as tablet.
@Composable
private fun BoxWithConstraintsScope.TeamContentBody(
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
    // The comparison is inclusive, so exactly 900dp counts as tablet.
    val isTablet = maxWidth >= 900.dp
    // The full available width is also passed as listMaxWidth, so the list can size itself against
    // the same measurement that chose the layout.
    TeamScaffold(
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
        isTablet = isTablet,
        listMaxWidth = maxWidth,
    )
}

// Collapses the search and clears the current query.
private fun closeTeamSearch(searchExpanded: MutableState<Boolean>, onAction: (TeamAction) -> Unit) {
    // The search collapses first, then the query is set to empty, so a closed search leaves no
    // filter text behind.
    searchExpanded.value = false
    onAction(TeamAction.UpdateQuery(""))
}

// Top bar title: the search bar while searching in the bar, otherwise the screen heading.
@Composable
private fun TeamScaffoldTitle(
    searchingInBar: Boolean,
    closeSearch: () -> Unit,
    state: TeamUiState,
    onAction: (TeamAction) -> Unit,
    barWidth: Dp,
    businessName: String,
) {
    if (searchingInBar) {
        // The search bar is always shown expanded here, so only a collapse event (false) closes it
        // and clears the query; an expand event changes nothing.
        CollapsibleSearchBarComponent(
            true,
            remember(closeSearch) { { expanded: Boolean -> if (!expanded) closeSearch() } },
            state.query,
            remember(onAction) { { query: String -> onAction(TeamAction.UpdateQuery(query)) } },
            barWidth - 32.dp,
            placeholder = "Search name, phone or email",
            contentDescription = "Search team",
        )
    } else {
        Column {
            Text(
                "Team",
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.headlineSmall,
            )
            Text(
                "People who can sign in to $businessName",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

// The back button is hidden while the search occupies the top bar.
@Composable
private fun TeamScaffoldNavigationIcon(searchingInBar: Boolean, onBack: () -> Unit) {
    if (!searchingInBar) {
        BackButton(onBack)
    }
}

private fun setTeamSearchExpanded(searchExpanded: MutableState<Boolean>, expanded: Boolean) {
    searchExpanded.value = expanded
}

private fun updateTeamQuery(onAction: (TeamAction) -> Unit, query: String) {
    onAction(TeamAction.UpdateQuery(query))
}

// Add-member button content; shows a lock once the seat limit is reached.
@Composable
private fun RowScope.AddMemberButtonContent(isAtSeatLimit: Boolean) {
    // The icon has no content description because the "Add member" text beside it already labels
    // the button.
    Icon(
        if (isAtSeatLimit) Icons.Default.Lock else Icons.Default.PersonAdd,
        contentDescription = null,
        modifier = Modifier.size(18.dp),
    )
    Spacer(Modifier.width(6.dp))
    Text("Add member")
}
