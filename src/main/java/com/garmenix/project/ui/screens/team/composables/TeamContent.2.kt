package com.garmenix.project.ui.screens.team.composables

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.garmenix.project.domain.models.authentication.LoginMethod
import com.garmenix.project.ui.screens.composables.common.OraConfirmDialog
import com.garmenix.project.ui.screens.team.TeamAction
import com.garmenix.project.ui.screens.team.TeamMember
import com.garmenix.project.ui.screens.team.TeamUiState
import com.garmenix.project.ui.theme.OraIcons
import com.garmenix.project.ui.theme.oraSemanticColors

/**
 * Lays out the team screen and owns which edit sheet and leave dialog are open. The add-member
 * sheet's visibility belongs to the caller through addMemberOpen and onAddMemberOpenChange.
 */
@Composable
private fun TeamScaffold(
    state: TeamUiState,
    businessName: String,
    loginMethod: LoginMethod,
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
    // Holds only the target user id, never the member, so the open sheet is matched against the
    // current list each time.
    var sheet by remember { mutableStateOf<TeamSheet?>(null) }
    // Whether the leave confirmation is showing.
    var confirmLeave by remember { mutableStateOf(false) }
    // Seats are counted from the active members.
    val activeMembers = state.members.count { it.isActive() }
    // Only owners who are also active count, e.g. two owners with one deactivated gives 1.
    val activeOwners = state.members.count { it.isOwner() && it.isActive() }
    // A null operatorLimit means there is no cap. With a limit of 3 and 3 active members, atLimit
    // is true. Inactive members never use a seat.
    val atLimit = operatorLimit != null && activeMembers >= operatorLimit

    // With no seats left, adding a member goes to onSeatLimitReached instead of the sheet.
    val requestAddMember = remember(atLimit, onSeatLimitReached, protect, onAddMemberOpenChange) {
        {
            if (atLimit) {
                onSeatLimitReached()
            } else {
                // Only the open-sheet path goes through protect. Hitting the seat limit reports
                // straight away.
                protect { onAddMemberOpenChange(true) }
            }
        }
    }

    var searchExpanded by remember { mutableStateOf(false) }
    // Search is offered only from six members up, e.g. 5 members gives no search in either layout.
    val searchAvailable = state.members.size >= 6
    // Below medium width, search shows in the top bar once expanded or while a query is set.
    val searchOpen = !isWide && searchAvailable && (searchExpanded || state.query.isNotEmpty())
    // Closing must also clear the query. A non-empty query alone keeps searchOpen true on narrow
    // layouts.
    val closeSearch = remember(onAction) {
        {
            onAction(TeamAction.SetQuery(""))
            searchExpanded = false
        }
    }
    val colors = oraSemanticColors()
    val screenBackground = MaterialTheme.colorScheme.background
    Scaffold(
        topBar = {
            TeamTopBar(
                searchOpen = searchOpen,
                query = state.query,
                onQueryChange = { onAction(TeamAction.SetQuery(it)) },
                onCloseSearch = closeSearch,
                outermostGlassMaxWidth = barWidth,
                businessName = businessName,
                onBack = onBack,
                onAddMember = requestAddMember,
                showSearch = isWide && searchAvailable,
                onOpenSearch = { searchExpanded = true },
                addMemberEnabled = isWide || !atLimit,
            )
        },
        snackbarHost = {
            TeamSnackbarHost(snackbarHostState, isSnackbarError)
        },
        floatingActionButton = {
            if (!isWide) {
                // The button stays clickable at the limit. Only its colors change, and a tap goes
                // to onSeatLimitReached instead of opening the sheet.
                FloatingActionButton(
                    onClick = requestAddMember,
                    // Tint it down when the action is locked.
                    containerColor = if (atLimit) {
                        colors.surfaceVariant
                    } else {
                        colors.primaryAction
                    },
                    contentColor = if (atLimit) {
                        colors.textSecondary
                    } else {
                        colors.onPrimaryAction
                    },
                ) {
                    Icon(
                        imageVector = OraIcons.PersonAdd,
                        contentDescription = "Add team member",
                    )
                }
            }
        },
        containerColor = screenBackground,
    ) { innerPadding ->
        TeamContent(
            state = state,
            isWide = isWide,
            operatorLimit = operatorLimit,
            activeCount = activeMembers,
            activeOwners = activeOwners,
            modifier = Modifier.padding(innerPadding),
            callbacksFor = { member: TeamMember ->
                memberCallbacks(
                    member = member,
                    protect = protect,
                    onAction = onAction,
                    openSheet = { sheet = it },
                    askLeave = { confirmLeave = true },
                )
            },
            onTransfer = { owner -> protect { onAction(TeamAction.Transfer(owner)) } },
            onResend = { onAction(TeamAction.ResendInvite) },
            onCopyLink = { onAction(TeamAction.CopyInvite) },
            onRevoke = { onAction(TeamAction.RevokeInvite(it)) },
            onStepDownSelf = { onAction(TeamAction.StepDownSelf) },
            onAddMember = requestAddMember,
            onRestore = { onAction(TeamAction.RestoreMember(it)) },
        )
    }

    // Rendered after the Scaffold so the sheet draws above the screen content.
    if (addMemberOpen) {
        AddTeamMemberSheet(
            businessType = state.businessType,
            loginMethod = loginMethod,
            isSaving = state.isSaving,
            onSubmit = remember(onAction) {
                { newMember ->
                    onAction(
                        TeamAction.AddMember(
                            name = newMember.name,
                            username = newMember.username,
                            role = newMember.role,
                            customRoleName = newMember.customRoleName,
                            privileges = newMember.privileges,
                            pin = newMember.pin,
                            icon = newMember.icon,
                            color = newMember.color,
                            password = newMember.password,
                        ),
                    )
                }
            },
            onDismiss = remember(onAddMemberOpenChange) {
                { onAddMemberOpenChange(false) }
            },
        )
    }

    // Resolve the targeted member from live state, so the sheet always edits current data.
    val target = sheet
    // Only Edit, Role and Pin carry a user id. Any other sheet kind gives null, so nothing below
    // is drawn for it.
    val targetId = when (target) {
        is TeamSheet.Edit -> target.userId
        is TeamSheet.Role -> target.userId
        is TeamSheet.Pin -> target.userId
        else -> null
    }
    // If the member is no longer in state.members, for example after removal, no sheet is drawn
    // even though sheet is still set.
    val targetMember = targetId?.let { id -> state.members.find { it.user.userId == id } }
    if (targetMember != null) {
        when (target) {
            is TeamSheet.Edit -> {
                EditTeamMemberSheet(
                    member = targetMember,
                    isSaving = state.isSaving,
                    onSubmit = remember(onAction, target) {
                        { name, username, icon, color ->
                            onAction(TeamAction.EditMember(target.userId, name, username, icon, color))
                            // The sheet closes as soon as the edit is dispatched, without waiting
                            // for isSaving to settle.
                            sheet = null
                        }
                    },
                    onDismiss = remember { { sheet = null } },
                )
            }

            is TeamSheet.Role -> {
                ChangeTeamMemberRoleSheet(
                    member = targetMember,
                    businessType = state.businessType,
                    isSaving = state.isSaving,
                    onSubmit = remember(onAction, target) {
                        { role, customRoleName, privileges ->
                            onAction(TeamAction.ChangeRole(target.userId, role, customRoleName, privileges))
                            // Closes as soon as the role change is dispatched.
                            sheet = null
                        }
                    },
                    onDismiss = remember { { sheet = null } },
                )
            }

            is TeamSheet.Pin -> {
                ResetMemberPinSheet(
                    member = targetMember,
                    isSaving = state.isSaving,
                    onSubmit = remember(onAction, target) {
                        { pin ->
                            onAction(TeamAction.ResetMemberPin(target.userId, pin))
                            // Closes as soon as the new PIN is dispatched.
                            sheet = null
                        }
                    },
                    onDismiss = remember { { sheet = null } },
                )
            }

            else -> Unit
        }
    }

    if (confirmLeave) {
        oraSemanticColors()
        OraConfirmDialog(
            title = "Leave $businessName?",
            message = "You'll lose access to this business on every device. Sales you made stay in its records.",
            confirmLabel = "Leave",
            onConfirm = remember(protect, onAction) {
                {
                    // The dialog is hidden first, whether or not protect goes on to run the
                    // step-down.
                    confirmLeave = false
                    protect { onAction(TeamAction.StepDownSelf) }
                }
            },
            onDismiss = remember { { confirmLeave = false } },
            isDestructive = true,
        )
    }
}

/**
 * Wires one member's card callbacks to the sheets and to [onAction].
 *
 * Every callback except leaving goes through [protect].
 */
private fun memberCallbacks(
    member: TeamMember,
    protect: (proceed: () -> Unit) -> Unit,
    onAction: (TeamAction) -> Unit,
    openSheet: (TeamSheet) -> Unit,
    askLeave: () -> Unit,
): TeamMemberCallbacks {
    // The id is captured once. Every callback targets this user even if the list reorders.
    val id = member.user.userId
    // onToggleActive sends the opposite of this member's isActive() at the time the callbacks were
    // built. An active member gives SetActive(id, false).
    return TeamMemberCallbacks(
        onEdit = { protect { openSheet(TeamSheet.Edit(id)) } },
        onChangeRole = { protect { openSheet(TeamSheet.Role(id)) } },
        onResetPin = { protect { openSheet(TeamSheet.Pin(id)) } },
        onToggleActive = {
            protect { onAction(TeamAction.SetActive(id, !member.isActive())) }
        },
        onRemove = { protect { onAction(TeamAction.RemoveMember(id)) } },
        onStepDown = { protect { onAction(TeamAction.RequestStepDown(id)) } },
        onLeave = askLeave,
    )
}
