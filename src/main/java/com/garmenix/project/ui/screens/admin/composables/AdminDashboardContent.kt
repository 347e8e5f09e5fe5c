/*
 * Renders the admin Growth console from AdminDashboardUiState and AdminNudgeUiState and reports
 * user intents back through callbacks, mostly as AdminDashboardAction or AdminNudgeAction, without
 * holding any state of its own. AdminDashboardContent picks a loading, error, desktop or narrow
 * layout, and both list layouts go through GrowthConsoleList. That list filters and sorts
 * businesses against a ticking clock, then stacks the summary sections, filter bar, results bar
 * and business rows. state.selectedBusinessIds drives both the desktop composer panel and the
 * results bar, which swaps its count and sort controls for selection controls whenever the set is
 * non-empty.
 */
package com.garmenix.project.ui.screens.admin.composables

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandHorizontally
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkHorizontally
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garmenix.project.domain.models.admin.AdminBusinessDomain
import com.garmenix.project.domain.models.admin.AdminStatsDomain
import com.garmenix.project.ui.screens.admin.AdminDashboardAction
import com.garmenix.project.ui.screens.admin.AdminDashboardUiState
import com.garmenix.project.ui.screens.admin.AdminNudgeAction
import com.garmenix.project.ui.screens.admin.AdminNudgeUiState
import com.garmenix.project.ui.screens.admin.FeatureUsageEntryCard
import com.garmenix.project.ui.screens.admin.models.ExtraFilter
import com.garmenix.project.ui.screens.admin.models.GrowthFilters
import com.garmenix.project.ui.screens.admin.models.JoinedFilter
import com.garmenix.project.ui.screens.admin.models.SourceFilter
import com.garmenix.project.ui.screens.admin.models.adoptionOverview
import com.garmenix.project.ui.screens.admin.models.filterAndSort
import com.garmenix.project.ui.screens.composables.common.BackButton
import com.garmenix.project.ui.screens.composables.common.OraSnackbarHost
import com.garmenix.project.ui.utils.rememberCurrentTimeTicker

/**
 * The admin Growth console: summary sections, filter bar and business list.
 * On desktop the list sits beside a collapsible nudge composer panel; on narrow layouts
 * it stays full width.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdminDashboardContent(
    isDesktop: Boolean,
    state: AdminDashboardUiState,
    nudgeState: AdminNudgeUiState,
    onAction: (AdminDashboardAction) -> Unit,
    onNudgeAction: (AdminNudgeAction) -> Unit,
    onNavigateBack: () -> Unit,
    snackbarHostState: SnackbarHostState,
    onOpenAdoption: (AdminStatsDomain) -> Unit = {},
    onOpenFeatureUsage: () -> Unit = {},
    onOpenReferrals: (String, AdminStatsDomain) -> Unit = { _, _ -> },
) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Growth") },
                navigationIcon = { BackButton(onNavigateBack) },
                actions = {
                    // Refresh the dashboard data in place.
                    IconButton(onClick = { onAction(AdminDashboardAction.Load) }) {
                        Icon(Icons.Default.Refresh, contentDescription = "Refresh")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.surface),
            )
        },
        snackbarHost = { OraSnackbarHost(snackbarHostState) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        val stats = state.stats
        // Branch order matters: isLoading is checked first, so a reload shows the spinner even
        // when older stats exist. The error view appears only when loading has finished with no
        // stats. Because stats is a local val, later branches get it smart-cast to non-null.
        // Narrow layouts fall through to the final branch, which shows a full-width list with
        // per-row and bulk nudge buttons.
        when {
            state.isLoading -> Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }

            stats == null -> Column(
                modifier = Modifier.fillMaxSize().padding(padding).padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Uses the generic message when the state carries no error text.
                Text(state.error ?: "Couldn't load the Growth Console", color = MaterialTheme.colorScheme.error)
                Button({ onAction(AdminDashboardAction.Load) }) { Text("Retry") }
            }

            // The list takes all width left over by weight(1f), and the composer panel, when
            // shown, takes a fixed width beside it.
            isDesktop -> Row(Modifier.fillMaxSize().padding(padding), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                // On desktop, a row's nudge only selects that single business, which reveals the
                // composer panel. No NudgeBusinesses action is sent from here, so the bulk nudge
                // button is hidden.
                GrowthConsoleList(
                    stats = stats,
                    state = state,
                    showNudgeButton = false,
                    onAction = onAction,
                    onNudgeBusiness = { onAction(AdminDashboardAction.SelectBusinesses(setOf(it))) },
                    onOpenAdoption = onOpenAdoption,
                    onOpenFeatureUsage = onOpenFeatureUsage,
                    onOpenReferrals = { onOpenReferrals(it, stats) },
                    modifier = Modifier.weight(1f),
                )
                // The panel is shown while at least one business is selected. Clearing the
                // selection, or toggling off the last row, collapses it back toward the start
                // edge.
                AnimatedVisibility(
                    visible = state.selectedBusinessIds.isNotEmpty(),
                    enter = expandHorizontally(expandFrom = Alignment.Start) + fadeIn(),
                    exit = shrinkHorizontally(shrinkTowards = Alignment.Start) + fadeOut(),
                ) {
                    // The composer reads only nudgeState and reports through onNudgeAction, so it
                    // never sees the dashboard state directly.
                    GrowthComposerPanel(
                        nudgeState = nudgeState,
                        onNudgeAction = onNudgeAction,
                        modifier = Modifier.width(COMPOSER_PANEL_WIDTH),
                    )
                }
            }

            else -> GrowthConsoleList(
                stats = stats,
                state = state,
                showNudgeButton = true,
                onAction = onAction,
                onNudgeBusiness = { onAction(AdminDashboardAction.NudgeBusinesses(setOf(it))) },
                onOpenAdoption = onOpenAdoption,
                onOpenFeatureUsage = onOpenFeatureUsage,
                onOpenReferrals = { onOpenReferrals(it, stats) },
                modifier = Modifier.padding(padding),
            )
        }
    }
}

/**
 * Builds one LazyColumn in which the optional summary sections are added only when their data
 * exists. The results bar and the rows both read the same `visible` list, so the shown count
 * always matches the rows listed.
 */
@Composable
private fun GrowthConsoleList(
    stats: AdminStatsDomain,
    state: AdminDashboardUiState,
    showNudgeButton: Boolean,
    onAction: (AdminDashboardAction) -> Unit,
    onNudgeBusiness: (String) -> Unit,
    onOpenAdoption: (AdminStatsDomain) -> Unit,
    onOpenFeatureUsage: () -> Unit,
    onOpenReferrals: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // A delegated clock value: each tick recomposes this list and feeds relative-time logic in
    // filtering, sorting and the sections.
    val nowMs by rememberCurrentTimeTicker()
    val businesses = stats.businesses
    val filters = state.filters

    // Filtered and sorted rows, recomputed when the data, the filters or the clock change.
    val visible = remember(businesses, filters, nowMs) {
        businesses.filterAndSort(filters, nowMs)
    }
    // Filters are never held locally. Every change is sent as ApplyFilters and comes back through
    // state.filters, so callers always pass a whole new GrowthFilters.
    val applyFilters: (GrowthFilters) -> Unit = {
        onAction(AdminDashboardAction.ApplyFilters(it))
    }

    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Keys in one LazyColumn must be unique across these fixed items and the businessId keys
        // of the rows. Stable keys keep item state in place when optional sections appear or
        // disappear.
        item(key = "new_accounts") {
            Box(Modifier.padding(horizontal = 16.dp)) {
                // The section reports a JoinedFilter, or null to drop it. withJoined also keeps
                // the JOINED extra flag in step with that value.
                NewAccountsSection(stats, nowMs, filters.joined) { applyFilters(filters.withJoined(it)) }
            }
        }
        item(key = "plans_activity") {
            Box(Modifier.padding(horizontal = 16.dp)) { PlansActivitySection(stats, nowMs) }
        }
        // Shown only when the stats include referral data. Tapping it narrows the list to
        // referrers by replacing only the source filter.
        stats.referrals?.let { referrals ->
            item(key = "referrals") {
                Box(Modifier.padding(horizontal = 16.dp)) {
                    ReferralsSection(referrals) { applyFilters(filters.withSource(SourceFilter.REFERRERS)) }
                }
            }
        }
        if (stats.versions.isNotEmpty()) {
            item(key = "app_versions") {
                Box(Modifier.padding(horizontal = 16.dp)) { AppVersionsSection(stats.versions) }
            }
        }
        if (stats.adoption.isNotEmpty()) {
            item(key = "feature_adoption") {
                Box(Modifier.padding(horizontal = 16.dp)) {
                    // Derived during composition from the full stats and the current clock, so it
                    // follows each tick without separate caching.
                    val adoption = stats.adoptionOverview(nowMs)
                    FeatureAdoptionEntryCard(adoption, { onOpenAdoption(stats) })
                }
            }
        }
        item(key = "feature_usage") {
            Box(Modifier.padding(horizontal = 16.dp)) { FeatureUsageEntryCard(onOpenFeatureUsage) }
        }
        item(key = "filters") {
            // Gets the complete unfiltered business list and segments, not `visible`, so its
            // options do not shrink as filters narrow the rows.
            GrowthFilterBar(filters, stats.segments, stats.businesses, nowMs, applyFilters)
        }
        item(key = "results") {
            // For example, 40 businesses with 12 passing the filters produce "12 of 40
            // businesses".
            GrowthResultsBar(
                shown = visible.size,
                total = stats.businesses.size,
                state = state,
                showNudgeButton = showNudgeButton,
                visible = visible,
                onAction = onAction,
            )
        }
        // Message choice: an empty list with totalBusinesses = 5 means the list was not delivered.
        // A non-empty list filtered down to nothing, or a count of zero, gives the "no match"
        // text.
        if (visible.isEmpty()) {
            item(key = "empty") {
                GrowthEmptyState(
                    // Businesses are counted but none are listed: the backend doesn't send the list.
                    if (stats.businesses.isEmpty() && stats.totalBusinesses > 0) {
                        "Business list unavailable. Deploy the latest admin_stats function."
                    } else {
                        "No businesses match these filters."
                    },
                )
            }
        }
        // Each row's selection is read from the shared id set. Nudging goes through
        // onNudgeBusiness, so the same row selects on desktop and sends a nudge on narrow layouts.
        items(visible.size, key = { visible[it].businessId }) { i ->
            GrowthBusinessRow(
                biz = visible[i],
                nowMs = nowMs,
                selected = visible[i].businessId in state.selectedBusinessIds,
                onToggleSelect = { onAction(AdminDashboardAction.ToggleBusiness(visible[i].businessId)) },
                onNudge = { onNudgeBusiness(visible[i].businessId) },
                onOpenReferrals = onOpenReferrals,
            )
        }
    }
}

/**
 * null removes the JOINED extra and leaves the stored joined value untouched. A non-null value
 * adds the extra and stores the value, and other filter fields are copied unchanged in both cases.
 */
private fun GrowthFilters.withJoined(joined: JoinedFilter?): GrowthFilters =
    if (joined == null) withoutExtra(ExtraFilter.JOINED) else withExtra(ExtraFilter.JOINED).copy(joined = joined)

/**
 * Switches between two modes on selectedBusinessIds. A selection shows its count, Clear and, on
 * narrow layouts, a bulk nudge. Otherwise it shows the shown/total count, Clear filters, the sort
 * menu and Select all.
 */
@Composable
private fun GrowthResultsBar(
    shown: Int,
    total: Int,
    state: AdminDashboardUiState,
    showNudgeButton: Boolean,
    visible: List<AdminBusinessDomain>,
    onAction: (AdminDashboardAction) -> Unit,
) {
    val selectedCount = state.selectedBusinessIds.size
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (selectedCount > 0) {
            Text(
                "$selectedCount selected",
                modifier = Modifier.weight(1f),
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleSmall,
            )
            TextButton(onClick = { onAction(AdminDashboardAction.ClearSelection) }) { Text("Clear") }
            if (showNudgeButton) {
                // Sends the whole selected set from state, which can include ids that the current
                // filters no longer show.
                Button(onClick = {
                    onAction(AdminDashboardAction.NudgeBusinesses(state.selectedBusinessIds))
                }) { Text("Nudge selected") }
            }
        } else {
            Text(
                "$shown of $total businesses",
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
            // Offered only while the filters are active. It replaces them with filters.cleared().
            if (state.filters.isActive) {
                TextButton(onClick = { onAction(AdminDashboardAction.ApplyFilters(state.filters.cleared())) }) {
                    Text("Clear filters")
                }
            }
            // Copies the current filters and changes only sort, so the active filters survive a
            // re-sort.
            GrowthSortDropdown(state.filters.sort) {
                onAction(AdminDashboardAction.ApplyFilters(state.filters.copy(sort = it)))
            }
            // Appears when at least one visible business can be nudged. It then selects every
            // visible id, including rows whose canNudge is false, and replaces any earlier
            // selection.
            if (visible.any { it.canNudge }) {
                TextButton(onClick = {
                    onAction(AdminDashboardAction.SelectBusinesses(visible.map { it.businessId }.toSet()))
                }) { Text("Select all") }
            }
        }
    }
}

/**
 * A rounded, full-width card shown in place of rows when no business is listed.
 */
@Composable
private fun GrowthEmptyState(text: String) {
    Surface(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        shape = RoundedCornerShape(16.dp),
        color = MaterialTheme.colorScheme.surface,
    ) {
        Text(
            text,
            modifier = Modifier.padding(24.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * Fixed width of the desktop composer panel beside the list.
 */
private val COMPOSER_PANEL_WIDTH = 420.dp
