package com.garmenix.project.ui.screens.team.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.models.supabase.DomainPredefinedRole
import com.garmenix.project.domain.models.supabase.displayName
import com.garmenix.project.domain.models.supabase.supportsKitchenRoles
import com.garmenix.project.ui.screens.composables.common.DropdownFilterPill
import com.garmenix.project.ui.screens.composables.common.FilterChipGroup
import com.garmenix.project.ui.screens.composables.common.FilterChipItem
import com.garmenix.project.ui.screens.composables.common.MoneyDropdownMenu
import com.garmenix.project.ui.screens.composables.common.ResponsiveSearchField
import com.garmenix.project.ui.screens.team.TeamAction
import com.garmenix.project.ui.screens.team.TeamStatusFilter
import com.garmenix.project.ui.screens.team.TeamUiState

// Filter bar section of the team screen: search field, status chips, role dropdown and seat count.
@Composable
private fun TeamFilterBarSection(
    state: TeamUiState,
    isWide: Boolean,
    horizontalPadding: Dp,
    seatsText: String?,
    onAction: (TeamAction) -> Unit,
) {
    // Only the menu's open state is held here; the chosen role lives in state.roleFilter.
    var showRoleMenu by remember { mutableStateOf(false) }

    // Search needs a wide layout and at least 6 members, while the filters need only 3, so a
    // narrow screen never shows search.
    val showSearch = isWide && state.members.size >= 6
    val showFilters = state.members.size >= 3
    val hasContent = showSearch || showFilters || seatsText != null
    // With nothing to show, the section renders nothing at all, not even the divider.
    if (!hasContent) return

    // Kitchen roles are only offered for business types that support them
    val roles = DomainPredefinedRole.entries.filter { role ->
        role != DomainPredefinedRole.KITCHEN || supportsKitchenRoles(state.businessType)
    }

    Column(modifier = Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surface)) {
        // On wide layouts the row is kept even without search or filters, so the seat count still
        // sits in it. Narrow layouts show the seat count on its own line below.
        if (showSearch || showFilters || isWide) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = horizontalPadding, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (showSearch) {
                    // Always kept expanded; expansion requests are ignored.
                    ResponsiveSearchField(
                        isWide = true,
                        isExpanded = true,
                        onExpandedChange = { },
                        value = state.query,
                        onValueChange = { onAction(TeamAction.QueryChanged(it)) },
                        placeholder = "Search by name, phone or email",
                    )
                }
                if (showFilters) {
                    Row(
                        modifier = Modifier.weight(1f).horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Chip keys must match TeamStatusFilter names, since onSelect maps them
                        // back with valueOf; an unknown key throws inside runCatching and falls
                        // back to ALL. With 5 members, 4 of them active, the labels read "All
                        // (5)", "Active (4)" and "Deactivated (1)".
                        FilterChipGroup(
                            items = listOf(
                                FilterChipItem("ALL", "All (${state.members.size})"),
                                FilterChipItem("ACTIVE", "Active (${state.members.count { it.isActive }})"),
                                FilterChipItem("INACTIVE", "Deactivated (${state.members.count { !it.isActive }})"),
                            ),
                            selectedKey = state.statusFilter.name,
                            onSelect = { item -> onAction(TeamAction.SetStatusFilter(runCatching { TeamStatusFilter.valueOf(item.key) }.getOrDefault(TeamStatusFilter.ALL))) },
                            scrollable = false,
                        )
                        Box {
                            DropdownFilterPill(
                                label = state.roleFilter?.displayName() ?: "Role",
                                onClick = { showRoleMenu = true },
                                isActive = state.roleFilter != null,
                                onClear = { onAction(TeamAction.SetRoleFilter(null)) },
                            )
                            MoneyDropdownMenu(
                                expanded = showRoleMenu,
                                onDismissRequest = { showRoleMenu = false },
                            ) {
                                // Has the same effect as the pill's clear action, and also closes
                                // the menu.
                                DropdownMenuItem(
                                    text = { Text("All Roles") },
                                    onClick = { onAction(TeamAction.SetRoleFilter(null)); showRoleMenu = false },
                                )
                                // Lists only the roles kept above, so KITCHEN is absent when the
                                // business type does not support it.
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
                if (isWide && seatsText != null) {
                    // The weighted filter row normally pushes the seat count to the end. Without
                    // it, this spacer takes that weight instead.
                    if (!showFilters) Spacer(Modifier.weight(1f))
                    Text(
                        text = seatsText,
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
        if (!isWide && seatsText != null) {
            Text(
                text = seatsText,
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(start = horizontalPadding + 4.dp, top = 8.dp, bottom = 8.dp),
            )
        }
        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
    }
}
