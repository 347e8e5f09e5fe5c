/*
 * Renders the team management screen and turns every user choice into a TeamAction passed to
 * onAction. TeamContent measures its space with BoxWithConstraints, TeamContentBody treats 900dp
 * and wider as wide, and TeamScaffold builds the top bar, the snackbar host, the body through
 * TeamBoxContent and at most one overlay. TeamScaffold owns the open-sheet and leave-confirmation
 * state and hands both to the body, where member cards can set them through memberCallbacks. The
 * add, edit, role, PIN, remove, step-down and active toggles are routed through the protect gate
 * before anything opens or is sent. TeamFilterBarSection and StepDownRequestBanner are standalone
 * pieces whose visibility depends on member count, width and the seat text passed in.
 */
package com.garmenix.project.ui.screens.team.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.models.authentication.LoginMethod
import com.garmenix.project.domain.models.authentication.PasswordComplexity
import com.garmenix.project.domain.models.supabase.DomainPredefinedRole
import com.garmenix.project.domain.models.supabase.displayName
import com.garmenix.project.domain.models.supabase.supportsKitchenRoles
import com.garmenix.project.ui.screens.composables.common.BackButton
import com.garmenix.project.ui.screens.composables.common.CollapsibleSearchBarComponent
import com.garmenix.project.ui.screens.composables.common.DropdownFilterPill
import com.garmenix.project.ui.screens.composables.common.FilterChipGroup
import com.garmenix.project.ui.screens.composables.common.FilterChipItem
import com.garmenix.project.ui.screens.composables.common.MoneyDropdownMenu
import com.garmenix.project.ui.screens.composables.common.OraConfirmDialog
import com.garmenix.project.ui.screens.composables.common.ResponsiveSearchField
import com.garmenix.project.ui.screens.team.TeamAction
import com.garmenix.project.ui.screens.team.TeamMember
import com.garmenix.project.ui.screens.team.TeamStatusFilter
import com.garmenix.project.ui.screens.team.TeamUiState
import com.garmenix.project.ui.theme.OraIcons
import com.garmenix.project.ui.theme.oraSemanticColors
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.IconButton
import androidx.compose.material3.TextButton
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.ExperimentalMaterial3Api

/**
 * Team screen content. Lays everything out inside a [BoxWithConstraints] so the
 * body can adapt to the available width.
 */
@Composable
fun TeamContent(
    state: TeamUiState,
    businessName: String,
    loginMethod: LoginMethod,
    passwordComplexity: PasswordComplexity,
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
    // maxWidth here is the width the parent gives TeamContent, not the whole display, so the same
    // screen can be narrow inside a split pane.
    BoxWithConstraints {
        // The body runs in the BoxWithConstraints scope so it can read maxWidth and maxHeight.
        // Every argument is forwarded unchanged by name.
        TeamContentBody(
            state = state,
            businessName = businessName,
            loginMethod = loginMethod,
            passwordComplexity = passwordComplexity,
            operatorLimit = operatorLimit,
            addMemberOpen = addMemberOpen,
            onAddMemberOpenChange = onAddMemberOpenChange,
            onSeatLimitReached = onSeatLimitReached,
            protect = protect,
            onBack = onBack,
            onAction = onAction,
            snackbarHostState = snackbarHostState,
            isSnackbarError = isSnackbarError,
        )
    }
}

private const val TABLE_FROM = 3
/**
 * Search in the filter bar needs at least this many members and a wide layout. Five members never
 * show it.
 */
private const val SEARCH_FROM = 6

// Body of TeamContent's BoxWithConstraints: wide layouts (900dp and up) count as tablet.
@Composable
private fun BoxWithConstraintsScope.TeamContentBody(
    state: TeamUiState,
    businessName: String,
    loginMethod: LoginMethod,
    passwordComplexity: PasswordComplexity,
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
    // A width of 840dp gives a phone-style layout; exactly 900dp already counts as wide.
    val isTablet = maxWidth >= 900.dp
    // barWidth gets the full measured width before any Scaffold padding, so top-bar content sized
    // from it spans the whole bar.
    TeamScaffold(
        state = state,
        businessName = businessName,
        loginMethod = loginMethod,
        passwordComplexity = passwordComplexity,
        operatorLimit = operatorLimit,
        addMemberOpen = addMemberOpen,
        onAddMemberOpenChange = onAddMemberOpenChange,
        onSeatLimitReached = onSeatLimitReached,
        protect = protect,
        onBack = onBack,
        onAction = onAction,
        snackbarHostState = snackbarHostState,
        isSnackbarError = isSnackbarError,
        isWide = isTablet,
        barWidth = maxWidth,
    )
}

// Collapses the search and clears the current query.
private fun closeTeamSearch(searchExpanded: MutableState<Boolean>, onAction: (TeamAction) -> Unit) {
    searchExpanded.value = false
    // Clearing the query as well as collapsing keeps the list from staying filtered by text the
    // user can no longer see.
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
        // The bar is always shown expanded. Its collapse callback is the only way out and runs
        // closeSearch. Its width is the bar width less 32dp, so 400dp gives 368dp. Both lambdas
        // are remembered with their inputs as keys, so they are rebuilt only when closeSearch or
        // onAction changes.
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
            // The subtitle interpolates businessName as given, so an empty name leaves the
            // sentence ending after "to".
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

/**
 * Only wraps the text in UpdateQuery; the query held in TeamUiState changes only once onAction's
 * handler applies it.
 */
private fun updateTeamQuery(onAction: (TeamAction) -> Unit, query: String) {
    onAction(TeamAction.UpdateQuery(query))
}

// Add-member button content; shows a lock once the seat limit is reached.
@Composable
private fun RowScope.AddMemberButtonContent(isAtSeatLimit: Boolean) {
    // contentDescription is null because the "Add member" text next to the icon already labels the
    // button for accessibility.
    Icon(
        if (isAtSeatLimit) Icons.Default.Lock else Icons.Default.PersonAdd,
        contentDescription = null,
        modifier = Modifier.size(18.dp),
    )
    Spacer(Modifier.width(6.dp))
    Text("Add member")
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun TeamScaffold(
    state: TeamUiState,
    businessName: String,
    loginMethod: LoginMethod,
    passwordComplexity: PasswordComplexity,
    operatorLimit: Int?,
    addMemberOpen: Boolean,
    onAddMemberOpenChange: (Boolean) -> Unit,
    onSeatLimitReached: () -> Unit,
    protect: (proceed: () -> Unit) -> Unit,
    onBack: () -> Unit,
    onAction: (TeamAction) -> Unit,
    snackbarHostState: SnackbarHostState,
    isSnackbarError: Boolean,
    isWide: Boolean,
    barWidth: Dp,
) {
    // Seats are counted from the active members.
    val activeMembers = state.members.count { it.isActive }
    // Owners are counted only while active, so a deactivated owner adds to neither count passed to
    // the body.
    val activeOwners = state.members.count { it.isOwner && it.isActive }
    // A null limit means no cap, so atLimit is never true. With a limit of 5, five active members
    // give true and four give false. Deactivated members never take a seat.
    val atLimit = operatorLimit != null && activeMembers >= operatorLimit

    // With no seats left, adding a member goes to onSeatLimitReached instead of the sheet.
    val requestAddMember = remember(atLimit, onSeatLimitReached, protect, onAddMemberOpenChange) {
        {
            if (atLimit) {
                onSeatLimitReached()
            } else {
                // The add-member sheet opens only if protect runs the block it receives; if
                // protect never calls it, addMemberOpen stays false.
                protect { onAddMemberOpenChange(true) }
            }
        }
    }

    // Holds which per-member sheet is open, or null for none. TeamScaffold owns it and passes it
    // to TeamBoxContent as sheet, and the overlay block below reads it.
    val sheetState = remember { mutableStateOf<TeamSheet?>(null) }
    // Whether the leave confirmation is showing.
    val confirmLeaveState = remember { mutableStateOf(false) }
    // The top-bar "Add member" button goes through requestAddMember, so the seat limit and protect
    // apply there as well, and it is disabled while a save is in progress. The seat count appears
    // only when a limit exists, for example "4 / 5 seats". Snackbars use the error container
    // colours when isSnackbarError is true and the inverse-surface colours otherwise.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Team · $businessName") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
                },
                actions = {
                    if (operatorLimit != null) Text("$activeMembers / $operatorLimit seats", style = MaterialTheme.typography.labelMedium)
                    TextButton(onClick = requestAddMember, enabled = !state.isSaving) { Text("Add member") }
                },
            )
        },
        snackbarHost = {
            SnackbarHost(hostState = snackbarHostState) { data ->
                Snackbar(
                    snackbarData = data,
                    containerColor = if (isSnackbarError) MaterialTheme.colorScheme.errorContainer else MaterialTheme.colorScheme.inverseSurface,
                    contentColor = if (isSnackbarError) MaterialTheme.colorScheme.onErrorContainer else MaterialTheme.colorScheme.inverseOnSurface,
                )
            }
        },
    ) { padding ->
        BoxWithConstraints(modifier = Modifier.fillMaxSize().padding(padding)) {
            // The body receives the same activeMembers and activeOwners values the top bar uses,
            // plus both overlay states so its cards can open a sheet or the leave dialog.
            TeamBoxContent(
                state = state,
                isWide = isWide,
                protectedAction = protect,
                onAction = onAction,
                sheet = sheetState,
                confirmLeave = confirmLeaveState,
                operatorLimit = operatorLimit,
                requestAdd = requestAddMember,
                activeCount = activeMembers,
                ownerCount = activeOwners,
            )
        }
    }

    // One overlay at a time: the add sheet first, then a member sheet, then the leave dialog.
    when {
        // Confirming sends AddMember but does not change addMemberOpen here; the dialog closes
        // only through onDismiss or when the caller sets addMemberOpen to false.
        addMemberOpen -> AddTeamMemberDialog(
            loginMethod = loginMethod,
            passwordComplexity = passwordComplexity,
            isSaving = state.isSaving,
            onDismiss = { onAddMemberOpenChange(false) },
            onAdd = { onAction(TeamAction.AddMember(it)) },
        )
        sheetState.value != null -> {
            val open = sheetState.value
            // Only Edit, Role and Pin carry a userId; any other TeamSheet gives null, which the
            // lookup below treats like a missing member.
            val openUserId = when (open) {
                is TeamSheet.Edit -> open.userId
                is TeamSheet.Role -> open.userId
                is TeamSheet.Pin -> open.userId
                else -> null
            }
            val member = state.members.firstOrNull { it.user.userId == openUserId }
            // When the member is no longer in state.members, for example after removal or a
            // refresh, the sheet state is reset to null, so no dialog is drawn and the overlay
            // disappears on the next recomposition.
            if (member == null) {
                sheetState.value = null
            } else when (open) {
                is TeamSheet.Edit -> EditTeamMemberDialog(member, onDismiss = { sheetState.value = null }) { first, last, email, phone ->
                    onAction(TeamAction.UpdateDetails(member.user.userId, first, last, email, phone))
                    sheetState.value = null
                }
                is TeamSheet.Role -> ChangeTeamMemberRoleDialog(member, onDismiss = { sheetState.value = null }) { role ->
                    onAction(TeamAction.UpdateRole(member.user.userId, role, member.role?.customRoleName.orEmpty(), role.defaultPrivileges))
                    // The role update keeps the member's current custom role name, or an empty
                    // string if there is none, and sends the chosen role's default privileges.
                    // Each of the three dialogs sends its action first and then closes its sheet.
                    sheetState.value = null
                }
                is TeamSheet.Pin -> ResetMemberPinDialog(member, onDismiss = { sheetState.value = null }) { pin ->
                    onAction(TeamAction.ResetPin(member.user.userId, pin))
                    sheetState.value = null
                }
                else -> Unit
            }
        }
        // Confirming closes the dialog before protect runs, so it is dismissed even when protect
        // never carries out LeaveBusiness.
        confirmLeaveState.value -> AlertDialog(
            onDismissRequest = { confirmLeaveState.value = false },
            title = { Text("Leave business?") },
            text = { Text("You'll lose access to this business. It will keep operating for other members.") },
            confirmButton = {
                TextButton(onClick = {
                    confirmLeaveState.value = false
                    protect { onAction(TeamAction.LeaveBusiness) }
                }) { Text("Leave") }
            },
            dismissButton = { TextButton(onClick = { confirmLeaveState.value = false }) { Text("Cancel") } },
        )
        else -> Unit
    }
}

/**
 * Wires one member's card callbacks to the sheets and to [onAction].
 *
 * Every callback except leaving goes through [protect].
 */
internal fun memberCallbacks(
    member: TeamMember,
    protect: (proceed: () -> Unit) -> Unit,
    onAction: (TeamAction) -> Unit,
    openSheet: (TeamSheet) -> Unit,
    askLeave: () -> Unit,
): TeamMemberCallbacks {
    // The id is read once, so every callback built here targets the same user even if the member
    // object is later replaced.
    val id = member.user.userId
    // onToggleActive sends the opposite of this member's isActive at the time the callbacks were
    // built. An active member gives SetActive(id, false).
    return TeamMemberCallbacks(
        onEditDetails = { protect { openSheet(TeamSheet.Edit(id)) } },
        onChangeRole = { protect { openSheet(TeamSheet.Role(id)) } },
        onResetPin = { protect { openSheet(TeamSheet.Pin(id)) } },
        onToggleActive = {
            protect { onAction(TeamAction.SetActive(id, !member.isActive)) }
        },
        onRemove = { protect { onAction(TeamAction.RemoveMember(id)) } },
        onRequestStepDown = { protect { onAction(TeamAction.RequestStepDown(id)) } },
        onLeave = askLeave,
    )
}

// Filter bar section of the team screen: search field, status chips, role dropdown and seat count.
@Composable
internal fun TeamFilterBarSection(
    state: TeamUiState,
    isWide: Boolean,
    horizontalPadding: Dp,
    seatsText: String?,
    onAction: (TeamAction) -> Unit,
) {
    // Whether the role dropdown is open is kept locally and remembered across recompositions; the
    // chosen filter itself lives only in state.roleFilter.
    var showRoleMenu by remember { mutableStateOf(false) }

    // Wide with 6 or more members shows search. A narrow layout never shows it here, whatever the
    // count.
    val showSearch = isWide && state.members.size >= SEARCH_FROM
    // Status and role filters appear from 3 members. With 2 members and no seat text, nothing is
    // shown.
    val showFilters = state.members.size >= 3
    val hasContent = showSearch || showFilters || seatsText != null
    // Returning early draws nothing at all, not even the divider at the bottom.
    if (!hasContent) return

    // Kitchen roles are only offered for business types that support them
    val roles = DomainPredefinedRole.entries.filter { role ->
        role != DomainPredefinedRole.KITCHEN || state.businessType.supportsKitchenRoles()
    }

    Column(modifier = Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surface)) {
        // On wide layouts this row is always drawn, because it can carry the seat text on its
        // right even when there are no filters.
        if (showSearch || showFilters || isWide) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = horizontalPadding, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (showSearch) {
                    // expanded is fixed to true and onExpandedChange ignores changes, so the field
                    // is always shown open while showSearch holds.
                    ResponsiveSearchField(
                        isWide = true,
                        expanded = true,
                        onExpandedChange = { },
                        query = state.query,
                        onQueryChange = { onAction(TeamAction.UpdateQuery(it)) },
                        placeholder = "Search by name, phone or email",
                    )
                }
                if (showFilters) {
                    Row(
                        modifier = Modifier.weight(1f).horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Counts are taken from state.members. With 7 members, 5 of them active,
                        // the labels read All (7), Active (5), Deactivated (2). Chip ids match
                        // TeamStatusFilter names, and any id that is not an enum name falls back
                        // to ALL.
                        FilterChipGroup(
                            items = listOf(
                                FilterChipItem("ALL", "All (${state.members.size})"),
                                FilterChipItem("ACTIVE", "Active (${state.members.count { it.isActive }})"),
                                FilterChipItem("INACTIVE", "Deactivated (${state.members.count { !it.isActive }})"),
                            ),
                            selectedId = state.statusFilter.name,
                            onSelect = { item -> onAction(TeamAction.SetStatusFilter(runCatching { TeamStatusFilter.valueOf(item.id) }.getOrDefault(TeamStatusFilter.ALL))) },
                            scrollable = false,
                        )
                        Box {
                            // The label shows the chosen role's display name, or "Role" when no
                            // filter is set. Clearing the active pill sends a null role filter.
                            DropdownFilterPill(
                                label = state.roleFilter?.displayName() ?: "Role",
                                onClick = { showRoleMenu = true },
                                isActive = state.roleFilter != null,
                                onClearActive = { onAction(TeamAction.SetRoleFilter(null)) },
                            )
                            MoneyDropdownMenu(
                                expanded = showRoleMenu,
                                onDismiss = { showRoleMenu = false },
                            ) {
                                // "All Roles" clears the role filter and closes the menu in the
                                // same click.
                                DropdownMenuItem(
                                    text = { Text("All Roles") },
                                    onClick = { onAction(TeamAction.SetRoleFilter(null)); showRoleMenu = false },
                                )
                                // One item per offered role; choosing it sets the filter and
                                // closes the menu.
                                roles.forEach { role ->
                                    DropdownMenuItem(
                                        text = { Text(role.displayName()) },
                                        onClick = { onAction(TeamAction.SetRoleFilter(role)); showRoleMenu = false },
                                    )
                                }
                            }
                        }
                    }
                }
                // Without the filter row, which takes the spare width through weight(1f), the
                // spacer pushes the seat text to the right edge.
                if (isWide && seatsText != null) {
                    if (!showFilters) Spacer(Modifier.weight(1f))
                    Text(
                        text = seatsText,
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
        // On narrow layouts the seat text moves to its own line below the row, inset 4dp more than
        // the horizontal padding.
        if (!isWide && seatsText != null) {
            Text(
                text = seatsText,
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(start = horizontalPadding + 4.dp, top = 8.dp, bottom = 8.dp),
            )
        }
        // The divider closes the section whenever any of its content was shown.
        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
    }
}

// Warning card asking the current owner to approve or decline stepping down.
@Composable
internal fun StepDownRequestBanner(
    from: String,
    modifier: Modifier = Modifier,
    onDecline: () -> Unit,
    onApprove: () -> Unit,
) {
    // Colours come from the app's semantic palette, so the banner follows the theme's warning
    // colours instead of the Material colour scheme.
    val colors = oraSemanticColors()
    val shape = RoundedCornerShape(12.dp)
    Column(
        modifier
            .fillMaxWidth()
            .background(colors.warningContainer, shape)
            .border(1.dp, colors.warningBorder, shape)
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // from is inserted into the sentence as given; this composable does not format or check
        // it.
        Text(
            "$from asked you to step down as an owner",
            color = colors.warningText,
            fontWeight = FontWeight.SemiBold,
        )
        Text(
            "If you approve, you'll be removed from this business. Nothing changes if you decline.",
            color = colors.warningText,
            style = MaterialTheme.typography.bodySmall,
        )
        // Both buttons are pushed to the end of the row with 8dp between them.
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
        ) {
            OutlinedButton(onDecline) { Text("Decline") }
            // Approve is filled with the negative colour because approving removes the current
            // user from the business, while Decline stays an outlined button.
            Button(
                onApprove,
                colors = ButtonDefaults.buttonColors(containerColor = colors.negative),
            ) { Text("Approve") }
        }
    }
}
