/*
 * Renders one team member's detail panel. It shows a header with avatar, name, role chip and
 * active state, then three contact lines and a read-only checklist of what the member's role
 * allows. Below that comes a set of actions chosen by how the member relates to the viewer.
 * TeamMemberDetailsSection only reads the TeamMember it is given. Every action goes out through
 * TeamMemberCallbacks, so the caller decides what editing, PIN reset, toggling, leaving, step-down
 * requests and removal actually do. The only local state is the remove-confirmation flag. InfoLine
 * and TeamActionItem are the row builders the panel repeats.
 */
package com.garmenix.project.ui.screens.team.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.AccessTime
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.PauseCircleOutline
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.PlayCircleOutline
import androidx.compose.material.icons.filled.Security
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.models.supabase.getDisplayName
import com.garmenix.project.ui.screens.composables.common.phoneLabel
import com.garmenix.project.ui.screens.team.TeamMember
import com.garmenix.project.ui.theme.oraSemanticColors

/**
 * Stacks the header, details, access summary and actions in a column with 16dp gaps. The action
 * set is picked by a when block where the first matching branch wins: a member with isYou set gets
 * the self actions even if isProtectedOwner is also true.
 */
@Composable
fun TeamMemberDetailsSection(
    member: TeamMember,
    canLeave: Boolean,
    callbacks: TeamMemberCallbacks,
    modifier: Modifier = Modifier,
) {
    val colors = oraSemanticColors()
    // The user id doubles as the remember key below, so the confirmation flag belongs to one
    // member and is dropped when the id changes.
    val memberId = member.user.userId
    // Resets the remove confirmation whenever another member is shown
    var confirmRemove by remember(memberId) { mutableStateOf(false) }

    // The display name feeds the avatar, the bold title and the fallback for firstName.
    val name = member.user.getDisplayName()
    // A null or blank first name falls back to the full display name. For example, firstName ""
    // with display name "Sam Lee" gives "Sam Lee". The result is used only in the step-down and
    // remove wording.
    val firstName = member.user.firstName?.takeIf { it.isNotBlank() } ?: name

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // Header: avatar + name + role/status
        Row(
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            TeamMemberAvatar(
                name = name,
                id = member.user.userId,
                size = 52.dp,
            )
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(
                    text = name,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The chip gets the label from roleText() and the raw role name, which is null
                    // when member.role is null.
                    TeamRoleChip(member.roleText(), member.role?.roleName)
                    TeamStatusDot(active = member.isActive)
                    // The dot and this label read the same isActive flag, so they always agree.
                    Text(
                        text = if (member.isActive) "Active" else "Deactivated",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }

        // Details
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // When phoneLabel yields null, a placeholder is shown instead of dropping the row, so
            // all three detail lines always appear. The email line below does the same.
            InfoLine(Icons.Default.Phone, phoneLabel(member.user.phone) ?: "No phone number")
            InfoLine(Icons.Default.Email, member.user.email ?: "No email")
            // The text for lastLogin comes from lastActiveText. This line only adds the prefix.
            InfoLine(Icons.Default.AccessTime, "Last active: ${lastActiveText(member.user.lastLogin)}")
        }

        // Plain-language access summary (view-only, informational)
        Column(
            verticalArrangement = Arrangement.spacedBy(6.dp),
            modifier = Modifier
                .fillMaxWidth()
                .background(colors.tile, RoundedCornerShape(12.dp))
                .padding(14.dp),
        ) {
            Text(
                "What they can do",
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.SemiBold,
                color = colors.muted,
            )
            // Each summary entry supplies allowed and text. Allowed entries get a check in the
            // positive color and the rest get a dash in muted. Nothing here is clickable, so
            // access changes go only through the role action further down.
            accessSummary(member.role).forEach { line ->
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    Text(
                        text = if (line.allowed) "✓" else "–",
                        fontWeight = FontWeight.Bold,
                        color = if (line.allowed) colors.positive else colors.muted,
                    )
                    Text(
                        text = line.text,
                        style = MaterialTheme.typography.bodyMedium,
                        color = colors.text,
                    )
                }
            }
        }

        // Actions
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            when {
                // Viewing yourself offers editing and a PIN change, plus leaving when the caller
                // allows it. There is no role change, toggle or removal in this branch.
                member.isYou -> {
                    TeamActionItem(
                        icon = Icons.Default.Edit,
                        title = "Edit your details",
                        subtitle = "Name, phone and email",
                        onClick = callbacks.onEditDetails,
                    )
                    TeamActionItem(
                        icon = Icons.Default.Key,
                        title = "Change your PIN",
                        subtitle = "The 4-digit PIN you sign in with",
                        onClick = callbacks.onResetPin,
                    )
                    // canLeave comes from the caller and is not derived here. If it is false and
                    // the member is not an owner, nothing about leaving is shown.
                    if (canLeave) {
                        TeamActionItem(
                            icon = Icons.AutoMirrored.Filled.Logout,
                            title = "Leave this business",
                            subtitle = "Only you can remove yourself",
                            tint = colors.negative,
                            onClick = callbacks.onLeave,
                        )
                    } else if (member.isOwner) {
                        // Shown only when leaving is not allowed and the member is an owner, to
                        // explain why no leave action appears.
                        Text(
                            "You're the only owner, so you can't be deactivated, removed or leave.",
                            style = MaterialTheme.typography.bodySmall,
                            color = colors.muted,
                        )
                    }
                }
                // Every direct edit is withheld here. The single action only sends a request
                // through onRequestStepDown.
                member.isProtectedOwner -> {
                    // Another owner can't be changed directly; they can only be asked to step down.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(colors.warningContainer, RoundedCornerShape(12.dp))
                            .border(1.dp, colors.warningBorder, RoundedCornerShape(12.dp))
                            .padding(14.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Icon(
                                Icons.Default.Security,
                                contentDescription = null,
                                modifier = Modifier.size(18.dp),
                                tint = colors.warningText,
                            )
                            Text(
                                "Protected co-owner",
                                fontWeight = FontWeight.SemiBold,
                                color = colors.warningText,
                            )
                        }
                        // firstName is interpolated so the notice names the co-owner, using the
                        // blank-safe fallback from above.
                        Text(
                            "Owners can't deactivate, demote or remove each other. " +
                                "$firstName can leave, or approve a request from you.",
                            style = MaterialTheme.typography.bodySmall,
                            color = colors.warningText,
                        )
                    }
                    TeamActionItem(
                        icon = Icons.AutoMirrored.Filled.Send,
                        title = "Ask $firstName to step down",
                        subtitle = "Nothing changes unless $firstName approves",
                        onClick = callbacks.onRequestStepDown,
                    )
                }
                else -> {
                    // Any member who is neither you nor a protected owner gets the full management
                    // set.
                    TeamActionItem(
                        icon = Icons.Default.Edit,
                        title = "Edit details",
                        subtitle = "Name, phone and email",
                        onClick = callbacks.onEditDetails,
                    )
                    // The subtitle repeats roleText(), so it matches the chip in the header.
                    TeamActionItem(
                        icon = Icons.Default.Security,
                        title = "Change role or access",
                        subtitle = "Currently ${member.roleText()}",
                        onClick = callbacks.onChangeRole,
                    )
                    TeamActionItem(
                        icon = Icons.Default.Key,
                        title = "Reset sign-in PIN",
                        subtitle = "Set a new 4-digit PIN",
                        onClick = callbacks.onResetPin,
                    )
                    // One callback serves both directions. Only the icon, title and subtitle
                    // follow isActive, and onToggleActive gets no argument, so the caller must
                    // work out the current state itself. The tint stays warningText either way.
                    TeamActionItem(
                        icon = if (member.isActive) Icons.Default.PauseCircleOutline
                        else Icons.Default.PlayCircleOutline,
                        title = if (member.isActive) "Deactivate" else "Reactivate",
                        subtitle = if (member.isActive) {
                            "Pause their sign-in. You can turn it back on any time."
                        } else {
                            "Let them sign in again"
                        },
                        tint = colors.warningText,
                        onClick = callbacks.onToggleActive,
                    )
                    // Removal takes two taps. The first tap only sets the flag to swap the row for
                    // this confirmation box, and onRemove is reached solely from the Remove
                    // button.
                    if (confirmRemove) {
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(colors.negativeContainer, RoundedCornerShape(12.dp))
                                .padding(14.dp),
                            verticalArrangement = Arrangement.spacedBy(10.dp),
                        ) {
                            Text(
                                "Remove $firstName from the team?",
                                fontWeight = FontWeight.SemiBold,
                                color = colors.negative,
                            )
                            Text(
                                "They lose access right away. Sales they made stay in your records.",
                                style = MaterialTheme.typography.bodySmall,
                                color = colors.text,
                            )
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(
                                    8.dp, Alignment.End,
                                ),
                                modifier = Modifier.fillMaxWidth(),
                            ) {
                                // Cancel just clears the flag, bringing back the single remove row
                                // without calling anything.
                                OutlinedButton(
                                    onClick = { confirmRemove = false },
                                ) {
                                    Text("Cancel")
                                }
                                // The flag is cleared before onRemove runs. If the same member is
                                // still shown afterwards, for example because removal failed, the
                                // panel returns to the plain row instead of staying in the prompt.
                                Button(
                                    onClick = {
                                        confirmRemove = false
                                        callbacks.onRemove()
                                    },
                                    colors = ButtonDefaults.buttonColors(containerColor = colors.negative),
                                ) {
                                    Text("Remove")
                                }
                            }
                        }
                    } else {
                        // Tapping this row never removes anyone by itself. It only opens the
                        // confirmation above.
                        TeamActionItem(
                            icon = Icons.Default.DeleteOutline,
                            title = "Remove from team",
                            subtitle = "Their past sales stay in your records",
                            tint = colors.negative,
                            onClick = { confirmRemove = true },
                        )
                    }
                }
            }
        }
    }
}

/**
 * One icon-and-text detail row. The 16dp icon has a null content description, so accessibility
 * services read only the text.
 */
@Composable
private fun InfoLine(icon: ImageVector, text: String) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            icon,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(text, style = MaterialTheme.typography.bodyMedium)
    }
}

/**
 * One tappable row of member actions. The title takes the tint, unless the tint is the
 * default primary color, in which case it uses the regular surface text color.
 */
@Composable
fun TeamActionItem(
    icon: ImageVector,
    title: String,
    subtitle: String,
    tint: Color = MaterialTheme.colorScheme.primary,
    onClick: () -> Unit,
) {
    // The same rounded shape is used for clipping, the border and the background, so the outline,
    // fill and touch ripple share one outline. The clip sits before clickable to keep the ripple
    // inside the corners.
    val shape = RoundedCornerShape(12.dp)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .border(
                1.dp,
                MaterialTheme.colorScheme.outlineVariant,
                shape,
            )
            .background(MaterialTheme.colorScheme.surface, shape)
            .clickable(onClick = onClick)
            .padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is decorative with no content description, and unlike the title it always takes
        // the tint, primary included.
        Icon(
            icon,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = tint,
        )
        Column {
            // The comparison is by color value, so a caller passing primary explicitly also gets
            // onSurface for the title.
            Text(
                title,
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.SemiBold,
                color = if (tint == MaterialTheme.colorScheme.primary) MaterialTheme.colorScheme.onSurface else tint,
            )
            // The subtitle ignores the tint and always uses onSurfaceVariant, so warning and
            // negative rows differ only in icon and title color.
            Text(
                subtitle,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
