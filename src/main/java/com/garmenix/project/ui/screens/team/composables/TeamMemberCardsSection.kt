/*
 * Lists team members as cards in a LazyColumn. Each card shows an avatar, the display name, a
 * badge for the current user, a role chip and an active dot. A tap on a card sends that member's
 * userId to onSelect. After the cards come a count line and, only if the caller provides
 * onAddMember, a button to add a first member.
 */
package com.garmenix.project.ui.screens.team.composables

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.models.supabase.displayName
import com.garmenix.project.ui.screens.team.TeamMember

/** Member cards for narrow layouts and small teams; a tap selects the member. */
@Composable
fun TeamMemberCardsSection(
    members: List<TeamMember>,
    totalCount: Int,
    onSelect: (String) -> Unit,
    contentPadding: PaddingValues,
    modifier: Modifier = Modifier,
    onAddMember: (() -> Unit)? = null,
) {
    LazyColumn(modifier = modifier, contentPadding = contentPadding, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Items are keyed by userId, so scroll and item state stay with the right member when the
        // list changes. LazyColumn throws if two members share a userId.
        items(members, key = { it.user.userId }) { member ->
            Card(modifier = Modifier.fillMaxWidth().clickable { onSelect(member.user.userId) }) {
                Row(
                    modifier = Modifier.padding(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    TeamMemberAvatar(name = member.user.displayName, id = member.user.userId)
                    Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                            Text(member.user.displayName, style = MaterialTheme.typography.titleSmall)
                            // The badge appears only for the member flagged isYou.
                            if (member.isYou) YouBadge()
                        }
                        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                            // The chip's label comes from roleText(). The role is passed as
                            // nullable, so a member with no role still gets a chip.
                            TeamRoleChip(label = member.roleText(), role = member.role?.roleName)
                            TeamStatusDot(active = member.isActive)
                        }
                    }
                }
            }
        }
        // The footer compares the list shown with totalCount. For example, 5 members with a
        // totalCount of 12 reads "Showing 5 of 12". The footer is emitted even when members is
        // empty, giving "Showing 0 of 0".
        item {
            Text(
                "Showing ${members.size} of $totalCount",
                style = MaterialTheme.typography.labelSmall,
                modifier = Modifier.padding(vertical = 8.dp),
            )
        }
        // The add button exists only when a callback is passed. It always comes after the footer.
        if (onAddMember != null) {
            item {
                OutlinedButton(onClick = onAddMember, modifier = Modifier.fillMaxWidth()) { Text("Add your first team member") }
            }
        }
    }
}
