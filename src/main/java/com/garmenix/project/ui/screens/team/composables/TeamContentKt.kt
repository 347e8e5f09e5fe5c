/*
 * Renders the team screen body from a TeamUiState, sending every user choice out as a TeamAction
 * through onAction and never changing the state itself. It first resolves which member is
 * selected, then builds that member's callbacks with memberCallbacks. Those callbacks write to the
 * caller-owned sheet and confirmLeave states, so the caller decides what opens next. Actions
 * passed through protectedAction, such as approving a step-down, run only if that gate invokes
 * them. The isWide flag then chooses between a list beside a fixed detail panel and a card list
 * with a bottom sheet.
 */
package com.garmenix.project.ui.screens.team.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.garmenix.project.ui.screens.team.TeamAction
import com.garmenix.project.ui.screens.team.TeamUiState
import com.garmenix.project.ui.theme.oraSemanticColors

// Body of the team scaffold: filter bar, step-down banner, member table or cards,
// the detail panel on wide layouts and the member sheet on narrow ones.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun BoxWithConstraintsScope.TeamBoxContent(
    state: TeamUiState,
    isWide: Boolean,
    protectedAction: (() -> Unit) -> Unit,
    onAction: (TeamAction) -> Unit,
    sheet: MutableState<TeamSheet?>,
    confirmLeave: MutableState<Boolean>,
    operatorLimit: Int?,
    requestAdd: () -> Unit,
    activeCount: Int,
    ownerCount: Int,
) {
    // Wider boxes get more horizontal padding.
    val horizontalPadding: Dp = if (maxWidth >= 600.dp) 20.dp else 16.dp

    // An explicit selectedMemberId is matched against all members, not just visible ones, so a
    // filtered-out member stays selected. Only the wide layout falls back to the first visible
    // member: with no id and visible [A, B], A fills the panel. The narrow layout gets null, so no
    // sheet opens.
    val selected = state.members.firstOrNull { it.user.userId == state.selectedMemberId }
        ?: if (isWide) state.visibleMembers.firstOrNull() else null

    // Callbacks exist exactly when a member is selected, so later checks on both values agree.
    val callbacks = selected?.let {
        // openSheet and askLeave are the only paths by which this function writes the sheet and
        // confirmLeave states.
        memberCallbacks(
            member = it,
            protect = protectedAction,
            onAction = onAction,
            openSheet = { next -> sheet.value = next },
            askLeave = { confirmLeave.value = true },
        )
    }

    Column(Modifier.fillMaxSize()) {
        // With activeCount 4 and operatorLimit 5, this gives "4 of 5 seats used". A null limit
        // yields null text.
        val seatsText = if (operatorLimit != null) "$activeCount of $operatorLimit seats used" else null
        TeamFilterBarSection(state, isWide, horizontalPadding, seatsText, onAction)

        // The banner appears only while a step-down request is pending, and "Your co-owner" stands
        // in when the sender's name is null. Declining is sent directly, while approval must pass
        // protectedAction first.
        state.incomingStepDown?.let { stepDown ->
            StepDownRequestBanner(
                from = state.incomingStepDownFrom ?: "Your co-owner",
                modifier = Modifier.padding(horizontal = horizontalPadding, vertical = 8.dp),
                onDecline = { onAction(TeamAction.RespondToStepDown(false)) },
                onApprove = { protectedAction { onAction(TeamAction.RespondToStepDown(true)) } },
            )
        }

        // isWide comes from the caller, while the padding above depends on maxWidth, so the two
        // can disagree.
        if (isWide) {
            // Member list and detail panel side by side.
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = horizontalPadding, vertical = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(20.dp),
                verticalAlignment = Alignment.Top,
            ) {
                val visible = state.visibleMembers
                // The count is taken before filtering, so totalCount can exceed the number of rows
                // shown.
                val total = state.members.size

                // The choice uses the total team size, not the visible count, so a 5-member team
                // filtered to one row still gets the table.
                if (state.members.size >= 3) {
                    // The table receives the resolved selection, including the first-member
                    // fallback. The onSelect lambda is rebuilt only when onAction changes.
                    TeamMembersTableSection(
                        members = visible,
                        totalCount = total,
                        selectedMemberId = selected?.user?.userId,
                        onSelect = remember(onAction) { { id: String -> onAction(TeamAction.SelectMember(id)) } },
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight(),
                    )
                } else {
                    // The add-member entry point is passed only for teams of zero or one member.
                    // With two members, takeIf yields null.
                    TeamMemberCardsSection(
                        members = visible,
                        totalCount = total,
                        onSelect = remember(onAction) { { id: String -> onAction(TeamAction.SelectMember(id)) } },
                        contentPadding = PaddingValues(0.dp),
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight(),
                        onAddMember = requestAdd.takeIf { state.members.size <= 1 },
                    )
                }

                // The panel is a fixed 380dp wide while the list takes the remaining width through
                // weight(1f). The return only satisfies nullability, since callbacks is non-null
                // whenever a member is selected.
                selected?.let { member ->
                    val cb = callbacks ?: return@let
                    val cardShape = RoundedCornerShape(14.dp)
                    // Card: rounded 14dp, surface fill, 1dp outlineVariant border.
                    Box(
                        modifier = Modifier
                            .width(380.dp)
                            .fillMaxHeight()
                            .background(MaterialTheme.colorScheme.surface, cardShape)
                            .border(1.dp, MaterialTheme.colorScheme.outlineVariant, cardShape),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // The flag is false only for an owner who is the sole owner: with
                        // ownerCount 1 it is false, and with 2 it is true. Scroll comes before
                        // padding, so the padding scrolls with the content.
                        TeamMemberDetailsSection(
                            member,
                            !member.isOwner || ownerCount > 1,
                            cb,
                            Modifier
                                .verticalScroll(rememberScrollState())
                                .padding(20.dp),
                        )
                    }
                }
            }
        } else {
            // Narrow layout: member cards, with the selected member shown in a bottom sheet.
            TeamMemberCardsSection(
                members = state.visibleMembers,
                totalCount = state.members.size,
                onSelect = remember(onAction) { { id: String -> onAction(TeamAction.SelectMember(id)) } },
                contentPadding = PaddingValues(start = horizontalPadding, end = horizontalPadding, top = 12.dp, bottom = 88.dp),
                modifier = Modifier.fillMaxSize(),
                onAddMember = requestAdd.takeIf { state.members.size <= 1 },
            )
            // In the narrow layout this requires a real selectedMemberId match, because no
            // fallback applies here.
            if (selected != null && callbacks != null) {
                // Dismissing sends SelectMember(null), and the sheet leaves the composition once
                // the state no longer resolves a selection. skipPartiallyExpanded opens the sheet
                // straight to full height.
                ModalBottomSheet(
                    onDismissRequest = remember(onAction) { { onAction(TeamAction.SelectMember(null)) } },
                    sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
                    containerColor = oraSemanticColors().card,
                ) {
                    // The same sole-owner rule applies as in the wide panel, but no scroll or
                    // padding modifier is passed.
                    TeamMemberDetailsSection(selected, !selected.isOwner || ownerCount > 1, callbacks)
                }
            }
        }
    }

}
