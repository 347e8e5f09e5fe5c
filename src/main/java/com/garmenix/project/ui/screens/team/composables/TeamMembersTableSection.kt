/*
 * Renders team members as a sortable, selectable table inside a rounded, bordered card. The
 * section holds the sort column and direction, and derives a re-sorted copy of the members from
 * them; the header's sort callback writes that state. Each row sends its member's user id to
 * onSelect when tapped and is highlighted when that id equals selectedMemberId. The footer
 * compares the rows shown against the caller's totalCount.
 */
package com.garmenix.project.ui.screens.team.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.domain.models.supabase.getDisplayName
import com.garmenix.project.ui.screens.composables.common.OraTableColumn
import com.garmenix.project.ui.screens.composables.common.OraTableEmpty
import com.garmenix.project.ui.screens.composables.common.OraTableRow
import com.garmenix.project.ui.screens.composables.common.OraTableFooter
import com.garmenix.project.ui.screens.composables.common.OraTableHeader
import com.garmenix.project.ui.screens.team.TeamMember

/**
 * The sort code matches columns by position: 0 is name, 1 role, 3 status and 4 last active. Phone
 * (2) is not sortable and would fall through to the caller's order.
 */
private val teamColumns = listOf(
    OraTableColumn("Name", weight = 2.2f, sortable = true),
    OraTableColumn("Role", weight = 1.1f, sortable = true),
    OraTableColumn("Phone", weight = 1.4f),
    OraTableColumn("Status", weight = 0.9f, sortable = true),
    OraTableColumn("Last active", weight = 1.0f, sortable = true)
)

@Composable
fun TeamMembersTableSection(
    members: List<TeamMember>,
    totalCount: Int,
    selectedMemberId: String?,
    onSelect: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // Null means no column is sorted, so rows keep the order the caller passed.
    var sortIndex by remember { mutableStateOf<Int?>(null) }
    var ascending by remember { mutableStateOf(true) }

    // Keyed on all three inputs, so the list is sorted again only when the members, the column or
    // the direction change.
    val sorted = remember(members, sortIndex, ascending) {
        val list = when (sortIndex) {
            0 -> members.sortedBy { getDisplayName(it.user).lowercase() }
            // Sorts by the enum ordinal of roleName. Members with no role or no roleName get
            // Int.MAX_VALUE, so they come last when ascending.
            1 -> members.sortedBy { it.role?.roleName?.ordinal ?: Int.MAX_VALUE }
            // False sorts before true, so active members come first when ascending.
            3 -> members.sortedBy { !it.isActive }
            // Ascending here already means most recent login first. The descending flip below then
            // shows the oldest logins first.
            4 -> members.sortedByDescending { it.user.lastLogin }
            else -> members
        }
        // Descending reverses the whole stable-sorted list, so ties also reverse. For example,
        // sorting status descending puts inactive members first.
        if (sortIndex != null && !ascending) list.reversed() else list
    }

    val shape = RoundedCornerShape(14.dp)
    Column(
        modifier = modifier
            .clip(shape)
            .background(MaterialTheme.colorScheme.surface)
            .border(1.dp, MaterialTheme.colorScheme.outlineVariant, shape)
    ) {
        LazyColumn {
            stickyHeader {
                OraTableHeader(
                    columns = teamColumns,
                    sortIndex = sortIndex,
                    ascending = ascending,
                    // A new column starts ascending; the active column flips direction.
                    onSort = { index ->
                        if (sortIndex != index) {
                            sortIndex = index
                            ascending = true
                        } else ascending = !ascending
                    }
                )
            }
            if (sorted.isEmpty()) {
                item { emptyTeamMembersContent() }
            } else {
                // Rows are keyed by userId so they keep their identity across re-sorts. LazyColumn
                // requires these keys to be unique.
                itemsIndexed(sorted, key = { _, it -> it.user.userId }) { index, member ->
                    TeamMembersTableRow(
                        sorted = sorted,
                        onSelect = onSelect,
                        selectedMemberId = selectedMemberId,
                        index = index,
                        member = member
                    )
                }
            }
            // The sorted size always equals members.size, because sorting never drops items. With
            // 12 members and a total of 40, this reads "Showing 12 of 40".
            item { OraTableFooter(text = "Showing ${sorted.size} of $totalCount") }
        }
    }
}

/**
 * A small pill labelled "You", with a 10% alpha primary background and primary-colored text.
 */
@Composable
fun YouBadge() {
    Text(
        text = "You",
        modifier = Modifier
            .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.1f), RoundedCornerShape(6.dp))
            .padding(horizontal = 6.dp, vertical = 2.dp),
        color = MaterialTheme.colorScheme.primary,
        fontSize = 11.sp,
        fontWeight = FontWeight.SemiBold
    )
}

/** Shown in place of rows when no member matches the filters. */
@Composable
private fun emptyTeamMembersContent() {
    OraTableEmpty("No team members match these filters")
}

/** One member's row; tapping it selects the member for the detail panel. */
@Composable
private fun TeamMembersTableRow(
    sorted: List<TeamMember>,
    onSelect: (String) -> Unit,
    selectedMemberId: String?,
    index: Int,
    member: TeamMember,
) {
    // isLast is checked against the full sorted list, which is why the row receives that list as
    // well as its index.
    OraTableRow(
        index = index,
        isLast = index == sorted.lastIndex,
        onClick = { onSelect(member.user.userId) },
        selected = member.user.userId == selectedMemberId,
    ) {
        TeamMembersTableRowCell(member)
    }
}
