/*
 * Builds one team member's table row by placing weighted cells into the caller's Row, so it can
 * only be used inside a RowScope. The cell weights are 2.2, 1.1, 1.4, 0.9 and 1.0, which sum to
 * 6.6. Each cell gets that share of the row's width; for example, the member cell gets 2.2 / 6.6,
 * or one third. All the text comes from the one TeamMember passed in. Phone and email have
 * fallbacks, so a missing value never leaves a blank gap in the row.
 */
package com.garmenix.project.ui.screens.team.composables

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.garmenix.project.domain.models.supabase.displayName
import com.garmenix.project.ui.screens.composables.common.OraTableCell
import com.garmenix.project.ui.screens.composables.common.phoneLabel
import com.garmenix.project.ui.screens.team.TeamMember

/** Cells of a team member's table row — member, role, phone, status and last active. */
@Composable
internal fun RowScope.TeamMembersTableRowCell(member: TeamMember) {
    // Member — 2.2
    Row(
        modifier = Modifier.weight(2.2f),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        TeamMemberAvatar(name = member.user.displayName, id = member.user.userId, size = 36.dp)
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Because of weight(1f), the Row measures the unweighted badge first and gives the
                // name whatever width is left. The badge therefore stays fully visible, and a long
                // name is cut to one line with an ellipsis.
                Text(
                    text = member.user.displayName,
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f)
                )
                // The badge appears only when isYou is true. Other members get just the name,
                // which then takes the full width of this row.
                if (member.isYou) YouBadge()
            }
            // The email line is added only when email is non-null, with no placeholder. A member
            // without an email gets a cell that shows just the name line.
            member.user.email?.let { email ->
                Text(
                    text = email,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
    // Role — 1.1
    Row(
        modifier = Modifier.weight(1.1f),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // When member.role is null, the chip receives a null role, while its label still comes
        // from roleText().
        TeamRoleChip(label = member.roleText(), role = member.role?.roleName)
    }
    // Phone — 1.4
    OraTableCell(
        text = phoneLabel(member.user.phone) ?: "—",
        weight = 1.4f
    )
    // Status — 0.9
    Row(
        modifier = Modifier.weight(0.9f),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The dot and the label both read isActive, so they always show the same state.
        TeamStatusDot(active = member.isActive)
        Text(
            text = if (member.isActive) "Active" else "Deactivated",
            style = MaterialTheme.typography.bodyMedium
        )
    }
    // Last active — 1.0
    OraTableCell(
        text = lastActiveText(member.user.lastLogin),
        weight = 1f,
        color = MaterialTheme.colorScheme.onSurfaceVariant
    )
}
