package com.garmenix.project.ui.screens.team.composables

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.window.core.layout.WindowSizeClass
import com.garmenix.project.ui.screens.composables.common.OraSnackbarHost
import com.garmenix.project.ui.screens.composables.common.CollapsibleSearchBarComponent
import com.garmenix.project.ui.screens.team.TeamAction
import com.garmenix.project.ui.screens.team.TeamUiState
import com.garmenix.project.ui.screens.team.TeamViewModel
import com.garmenix.project.ui.theme.OraSemanticColors

/**
 * Scrollable body: business header, inline title, search, member table and details sheet.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TeamContent(
    state: TeamUiState,
    onAction: (TeamAction) -> Unit,
    viewModel: TeamViewModel = hiltViewModel(),
    onBack: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    val snackbarHostState = remember { SnackbarHostState() }

    // Keyed on the message, so a new error cancels the current snackbar and restarts. showSnackbar
    // suspends until the snackbar is dismissed or times out, so DismissError is sent only after
    // the message has been shown.
    LaunchedEffect(state.error) {
        state.error?.let {
            snackbarHostState.showSnackbar(it)
            onAction(TeamAction.DismissError)
        }
    }

    // Everything below is skipped for mobile-only viewers, including the sheet and search state.
    // Those start fresh if this branch is left.
    if (state.viewerIsMobileOnly) {
        MobileOnlyTeamContent(
            onBack = onBack,
            modifier = modifier,
        )
        return
    }

    // Wide means at least the medium width breakpoint. Wide layouts put the add button in the top
    // bar and drop the floating button and compact search.
    val isWide = currentWindowAdaptiveInfo1().windowSizeClass
        .isWidthAtLeastBreakpoint(WindowSizeClass.WIDTH_DP_MEDIUM_LOWER_BOUND)

    val businessName by viewModel.businessName.collectAsStateWithLifecycle()

    var sheet by remember { mutableStateOf<TeamSheet>(TeamSheet.None) }
    // Saveable, so an active search survives configuration changes. searchExpanded and the open
    // sheet use plain remember and reset.
    var searchingInBar by rememberSaveable { mutableStateOf(false) }
    var searchExpanded by remember { mutableStateOf(false) }

    // Runs on first composition too, so the screen opens with an empty query. Entering search
    // re-sends the query as it stood when the effect started. Leaving search clears it, so the
    // list is never filtered by a hidden field.
    LaunchedEffect(searchingInBar) {
        onAction(
            TeamAction.SearchChanged(
                if (searchingInBar) state.query else "",
            ),
        )
    }

    // At the seat limit this does nothing. The buttons stay visible and show a lock instead of
    // opening the add sheet.
    val requestAdd: () -> Unit = {
        if (!state.isAtSeatLimit) sheet = TeamSheet.AddMember
    }

    val onBackFromSearch = {
        searchingInBar = false
        searchExpanded = false
    }

    // This is the full screen width, not the bar's width. The expanded search field takes it minus
    // 32dp, for example 411dp becomes 379dp.
    val barWidth = LocalConfiguration.current.screenWidthDp.dp

    val isSnackbarError = state.isSnackbarError
    val showSearch = state.canSearch
    val isAtSeatLimit = state.isAtSeatLimit
    val colors = OraSemanticColors.current

    Scaffold(
        modifier = modifier
            .fillMaxSize(),
        snackbarHost = {
            OraSnackbarHost(snackbarHostState) { data ->
                Snackbar(
                    snackbarData = data,
                    containerColor = if (isSnackbarError) {
                        MaterialTheme.colorScheme.errorContainer
                    } else {
                        MaterialTheme.colorScheme.primaryContainer
                    },
                    contentColor = if (isSnackbarError) {
                        MaterialTheme.colorScheme.onErrorContainer
                    } else {
                        MaterialTheme.colorScheme.onPrimaryContainer
                    },
                )
            }
        },
        topBar = {
            TopAppBar(
                title = {
                    topBarTitle(
                        searchingInBar = searchingInBar,
                        closeSearch = onBackFromSearch,
                        state = state,
                        onAction = onAction,
                        barWidth = barWidth,
                        businessName = businessName,
                    )
                },
                navigationIcon = {
                    topBarNavigationIcon(
                        searchingInBar = searchingInBar,
                        onBack = onBack,
                    )
                },
                actions = {
                    // While the search field fills the title, the bar shows no actions.
                    if (!searchingInBar) {
                        if (!isWide && showSearch) {
                            CollapsibleSearchBarComponent(
                                expanded = false,
                                onExpandedChange = { searchExpanded = it },
                                query = state.query,
                                onQueryChange = { onAction(TeamAction.SearchChanged(it)) },
                                expandedWidth = barWidth - 32.dp,
                                placeholder = "Search team",
                            )
                        }
                        if (isWide) {
                            Button(
                                onClick = requestAdd,
                                modifier = Modifier.padding(end = 8.dp),
                            ) {
                                AddActionContent(isAtSeatLimit = isAtSeatLimit)
                            }
                        }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface,
                ),
            )
        },
        floatingActionButton = {
            // On wide layouts the add button sits in the top bar instead.
            if (!isWide) {
                // The icon reflects the seat limit, but the click still goes through requestAdd,
                // which ignores it at the limit.
                FloatingActionButton(
                    onClick = requestAdd,
                    containerColor = colors.accent,
                    contentColor = colors.onAccent,
                ) {
                    Icon(
                        imageVector = if (isAtSeatLimit) Icons.Default.Lock else Icons.Default.PersonAdd,
                        contentDescription = "Add member",
                    )
                }
            }
        },
    ) { padding ->
        teamScrollBody(
            layoutDirection = LocalLayoutDirection.current,
            padding = padding,
            state = state,
            onAction = onAction,
            isWide = isWide,
            businessName = businessName,
            sheet = sheet,
            sheetChange = { sheet = it },
            requestAdd = requestAdd,
            gotoPlans = onBack,
        )
    }
}

@Composable
private fun topBarTitle(
    searchingInBar: Boolean,
    closeSearch: () -> Unit,
    state: TeamUiState,
    onAction: (TeamAction) -> Unit,
    barWidth: Dp,
    businessName: String,
) {
    if (searchingInBar) {
        // Collapsing the field only calls closeSearch. That sets searchingInBar to false, and the
        // effect keyed on it then clears the query.
        CollapsibleSearchBarComponent(
            expanded = true,
            onExpandedChange = { if (!it) closeSearch() },
            query = state.query,
            onQueryChange = { onAction(TeamAction.SearchChanged(it)) },
            expandedWidth = barWidth - 32.dp,
            placeholder = "Search team",
        )
        return
    }
    Text(businessName)
}

@Composable
private fun topBarNavigationIcon(
    searchingInBar: Boolean,
    onBack: () -> Unit,
) {
    // No back arrow while searching. Collapsing the search field is the way out of search mode.
    if (searchingInBar) return
    IconButton(onClick = onBack) {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
        )
    }
}
