package com.garmenix.project.ui.screens.team.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.models.authentication.LoginMethod
import com.garmenix.project.domain.models.supabase.displayName
import com.garmenix.project.ui.screens.composables.common.MenuOptionItem
import com.garmenix.project.ui.screens.composables.common.MenuSectionLabel
import com.garmenix.project.ui.screens.team.TeamAction
import com.garmenix.project.ui.screens.team.TeamStatusFilter
import com.garmenix.project.ui.screens.team.TeamUiState

@Composable
private fun TeamScaffold(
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
    isWide: Boolean,
    barWidth: Dp,
) {
    // Only Active members count toward seats, so members with any other status do not use up a
    // seat.
    val activeCount = state.members.count { it.status == DomainTeamMemberStatus.Active }
    val ownerCount = state.members.count { it.roleId == DomainTeamRoleIds.OWNER }
    val sheetState = remember { mutableStateOf<TeamSheet?>(null) }
    val confirmLeaveState = remember { mutableStateOf(false) }
    // Adding is blocked only when a positive limit is set and the active count has reached it. A
    // limit of 5 with 5 active members calls onSeatLimitReached. A null or 0 limit always opens
    // the add sheet.
    val requestAdd = {
        if (operatorLimit != null && operatorLimit > 0 && activeCount >= operatorLimit) onSeatLimitReached()
        else onAddMemberOpenChange(true)
    }

    Scaffold(
        modifier = Modifier.fillMaxSize().background(OraColors.Background).oraAmbientGlow(),
        topBar = {
            OraScreenHeader(
                title = "Team",
                onBack = onBack,
                trailing = {
                    if (operatorLimit != null) {
                        // The badge is shown only when a limit is known. A limit of 0 means
                        // unlimited and shows a plain count. A positive limit shows "3 / 5" and
                        // turns to the warning colour at or over the cap.
                        OraTinyBadge(
                            text = if (operatorLimit == 0) "$activeCount members" else "$activeCount / $operatorLimit",
                            color = if (operatorLimit > 0 && activeCount >= operatorLimit) OraColors.Warn else OraColors.Ink2,
                        )
                    }
                },
            )
        },
        snackbarHost = {
            SnackbarHost(hostState = snackbarHostState) { data ->
                OraSnackbar(message = data.visuals.message, isError = isSnackbarError)
            }
        },
    ) { padding ->
        BoxWithConstraints(
            modifier = Modifier.fillMaxSize().padding(padding),
        ) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 20.dp),
            ) {
                // The order sets priority: loading hides any error, and an error hides the list
                // and banners.
                when {
                    state.isLoading -> OraLoadingState(title = "Loading your team", modifier = Modifier.padding(top = 40.dp))
                    // Dismissing the error sends Retry rather than just clearing it.
                    state.error != null -> OraErrorState(
                        title = "Couldn't load the team",
                        message = state.error,
                        onDismiss = { onAction(TeamAction.Retry) },
                        modifier = Modifier.padding(top = 36.dp),
                    )
                    else -> {
                        if (state.successMessage != null) {
                            Box(contentAlignment = Alignment.TopCenter, modifier = Modifier.fillMaxWidth().padding(bottom = 10.dp)) {
                                OraBanner(state.successMessage, success = true, onDismiss = { onAction(TeamAction.DismissMessage) })
                            }
                        }

                        Column(modifier = Modifier.fillMaxSize()) {
                            // On wide layouts the filter bar adds 24dp on top of the 20dp side
                            // padding of the content box.
                            TeamFilterBarSection(
                                state = state,
                                isWide = isWide,
                                horizontalPadding = if (isWide) 24.dp else 0.dp,
                                seatsText = if (operatorLimit == 0) "$activeCount members · Unlimited seats" else "$activeCount / $operatorLimit seats",
                                onAction = onAction,
                            )

                            state.stepDownRequest?.let { request ->
                                StepDownRequestBanner(
                                    from = request.fromDisplayRole,
                                    onApprove = { onAction(TeamAction.ApproveStepDown(request.id)) },
                                    onDecline = { onAction(TeamAction.DeclineStepDown(request.id)) },
                                    modifier = Modifier.padding(top = 8.dp),
                                )
                            }

                            // The filter bar stays above the empty state, so filters can still be
                            // changed when nothing is listed.
                            if (state.members.isEmpty()) {
                                OraEmptyState(
                                    title = "No team members yet",
                                    message = "Invite your first member — runners, cooks, kitchen staff.",
                                    modifier = Modifier.padding(top = 28.dp),
                                )
                            } else {
                                // The bottom padding leaves free space after the last row.
                                LazyColumn(
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .padding(top = 6.dp),
                                    contentPadding = PaddingValues(bottom = 72.dp),
                                    verticalArrangement = Arrangement.spacedBy(8.dp),
                                ) {
                                    // Rows are keyed by userId, so ids must be unique in the list,
                                    // because Compose throws on duplicate keys. The key keeps each
                                    // row's state with its member when the list is filtered or
                                    // reordered.
                                    items(state.members, key = { it.userId }) { member ->
                                        MemberRow(
                                            member = member,
                                            onAction = { action ->
                                                when (action) {
                                                    // Sheets store only the userId and look the member
                                                    // up again when shown. They therefore see the latest
                                                    // data, or null if the member has since gone from
                                                    // the list.
                                                    DetailAction.Edit -> sheetState.value = TeamSheet.Edit(member.userId)
                                                    DetailAction.ChangeRole -> sheetState.value = TeamSheet.Role(member.userId)
                                                    DetailAction.ResetPin -> sheetState.value = TeamSheet.Pin(member.userId)
                                                    // Disable, Enable and Remove are sent at once with
                                                    // no confirmation. Only leaving the business asks
                                                    // first.
                                                    DetailAction.Disable -> onAction(TeamAction.DisableMember(member.userId))
                                                    DetailAction.Enable -> onAction(TeamAction.EnableMember(member.userId))
                                                    DetailAction.Remove -> onAction(TeamAction.RemoveMember(member.userId))
                                                    // Leaving only raises the confirm dialog. The action
                                                    // is sent from the dialog below.
                                                    DetailAction.LeaveBusiness -> confirmLeaveState.value = true
                                                }
                                            },
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    when {
        // Only one overlay shows at a time. The add sheet wins over the member sheets, and those
        // win over the leave dialog. A lower one stays pending until the higher one closes.
        addMemberOpen -> FullAddMemberSheet(
            roles = state.roles,
            loginMethod = loginMethod,
            businessName = businessName,
            isSubmitting = state.isSubmitting,
            onDismiss = { onAddMemberOpenChange(false) },
            onInvite = { onAction(TeamAction.AddMember(it)) },
        )
        sheetState.value != null -> {
            // Binding to a val lets each branch use the smart-cast userId. The else branch covers
            // null as well.
            when (val open = sheetState.value) {
                is TeamSheet.Edit -> FullEditSheet(
                    member = state.members.find { it.userId == open.userId },
                    isSubmitting = state.isSubmitting,
                    onDismiss = { sheetState.value = null },
                    onSubmit = { first, last, email, phone ->
                        onAction(TeamAction.UpdateDetails(open.userId, first, last, email, phone))
                        sheetState.value = null
                    },
                )
                is TeamSheet.Role -> FullRoleSheet(
                    member = state.members.find { it.userId == open.userId },
                    roles = state.roles,
                    isSubmitting = state.isSubmitting,
                    onDismiss = { sheetState.value = null },
                    onSubmit = { role, name, privileges ->
                        onAction(TeamAction.UpdateRole(open.userId, role, name, privileges))
                        sheetState.value = null
                    },
                )
                is TeamSheet.Pin -> FullPinSheet(
                    member = state.members.find { it.userId == open.userId },
                    isSubmitting = state.isSubmitting,
                    onDismiss = { sheetState.value = null },
                    onSubmit = { pin ->
                        onAction(TeamAction.ResetPin(open.userId, pin))
                        sheetState.value = null
                    },
                )
                else -> Unit
            }
        }
        // The dialog's block runs on confirm. It clears the flag first so the dialog closes
        // whatever protect does with the action.
        confirmLeaveState.value -> {
            classicDialog(
                "Leave business?",
                "You'll lose access to this business. It will keep operating for other members.",
            ) {
                confirmLeaveState.value = false
                // LeaveBusiness is handed to protect rather than sent directly.
                protect { onAction(TeamAction.LeaveBusiness) }
            }
        }
        else -> Unit
    }
}

// ── Filter bar + step-down decision banner ────────────────────────────────────

@Composable
private fun TeamFilterBarSection(
    state: TeamUiState,
    isWide: Boolean,
    horizontalPadding: Dp,
    seatsText: String,
    onAction: (TeamAction) -> Unit,
) {
    val showRoleMenu = remember { mutableStateOf(false) }
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = horizontalPadding)) {
        // Search + refresh
        Row(modifier = Modifier.fillMaxWidth()) {
            OraTextField(
                value = state.query,
                onValueChange = { onAction(TeamAction.UpdateQuery(it)) },
                placeholder = "Search name, phone, email",
                leadingIcon = {
                    Icon(imageVector = OraIcon.Search, null, tint = OraColors.Ink3, modifier = Modifier.size(20.dp))
                },
                trailingIcon = if (state.query.isNotEmpty()) {
                    {
                        // The clear icon exists only while the query is non-empty, and clearing
                        // sends an empty query.
                        Icon(
                            imageVector = OraIcon.Close,
                            contentDescription = "Clear",
                            tint = OraColors.Ink2,
                            modifier = Modifier.size(20.dp).clickable { onAction(TeamAction.UpdateQuery("")) },
                        )
                    }
                } else null,
                modifier = Modifier.weight(1f),
            )
            // Tapping anywhere in this row opens the role menu. The outer padding lies outside the
            // press area and the inner padding inside it.
            Row(Modifier.padding(start = 6.dp).oraPressable { showRoleMenu.value = true }.padding(8.dp)) {
                Icon(imageVector = OraIcon.Role, null, tint = OraColors.Ink2, modifier = Modifier.size(13.dp).padding(top = 3.dp))
                Spacer(Modifier.width(3.dp))
                // Shows the chosen role in the accent colour, or the word "Role" when no role
                // filter is set.
                OraMonoLabel(state.roleFilter?.displayName() ?: "Role", color = if (state.roleFilter != null) OraColors.Accent else OraColors.Ink2, size = 11)
                Icon(imageVector = OraIcon.ChevronDown, null, tint = OraColors.Ink2, modifier = Modifier.size(12.dp).padding(top = 3.dp))
            }
            Box(contentAlignment = Alignment.CenterEnd) {
                OraIconButton(onClick = { onAction(TeamAction.Refresh) }) {
                    Icon(imageVector = OraIcon.Refresh, contentDescription = "Refresh", tint = OraPrimary, modifier = Modifier.size(22.dp))
                }
                MoneyDropdownMenu(expanded = showRoleMenu.value, onDismiss = { showRoleMenu.value = false }) {
                    MenuSectionLabel("Role")
                    // Each option sends its filter and then closes the menu. Null means all roles.
                    MenuOptionItem("All roles", state.roleFilter == null, { onAction(TeamAction.SetRoleFilter(null)); showRoleMenu.value = false })
                    state.roles.forEach { role ->
                        MenuOptionItem(role.displayName(), state.roleFilter == role, { onAction(TeamAction.SetRoleFilter(role)); showRoleMenu.value = false })
                    }
                }
            }
        }

        // Filter chips row
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Box(modifier = Modifier.weight(1f)) {
                FilterChipRow(
                    selectedIds = mutableListOf(state.statusFilter.name),
                    onToggle = { onAction(TeamAction.SetStatusFilter(TeamStatusFilter.valueOf(it.id))) },
                )
            }
            OraMonoLabel(seatsText, size = 11)
        }
    }
}

/** Inline banner for a member's step-down request, with Approve and Decline actions. */
@Composable
private fun StepDownRequestBanner(
    from: String,
    modifier: Modifier = Modifier,
    onDecline: () -> Unit,
    onApprove: () -> Unit,
) {
    // Approve and Decline only report the choice. The banner shows as long as stepDownRequest is
    // set.
    AuthSectionCard(modifier = modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Column(modifier = Modifier.weight(1f)) {
                OraMonoLabel("ROLE CHANGE REQUEST", color = OraColors.Ink2)
                Text(text = "A member steps down to $from.", style = OraTextStyle.bodySmall, color = OraColors.Ink2, modifier = Modifier.padding(top = 3.dp))
            }
            TextButton(onClick = onDecline) { Text(text = "Decline", color = OraPrimary, fontWeight = FontWeight.Bold) }
            TextButton(onClick = onApprove) { Text(text = "Approve", color = OraPrimary, fontWeight = FontWeight.Bold) }
        }
    }
}
