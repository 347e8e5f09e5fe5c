/*
 * Renders the Growth board's horizontal filter row and a separate sort dropdown, all built on the
 * shared GrowthFilterDropdown pill-and-menu. GrowthFilterBar never changes filters in place: each
 * pill builds a new GrowthFilters from the current one and passes it to onFiltersChange, so the
 * caller owns the state and must pass the result back in. Option counts are computed from the
 * businesses list, with nowMs as the time reference for time-based options. The only local state
 * is each menu's expanded flag and a justAdded marker. That marker makes a newly added extra
 * filter's pill open on its first composition.
 */
package com.garmenix.project.ui.screens.admin.composables

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garmenix.project.domain.models.admin.AdminBusinessDomain
import com.garmenix.project.domain.models.admin.AdminFeature
import com.garmenix.project.domain.models.admin.AdminSegmentSummaryDomain
import com.garmenix.project.ui.screens.admin.models.ExtraFilter
import com.garmenix.project.ui.screens.admin.models.GrowthFilters
import com.garmenix.project.ui.screens.admin.models.GrowthSort
import com.garmenix.project.ui.screens.admin.models.JoinedFilter
import com.garmenix.project.ui.screens.admin.models.LastOpenedFilter
import com.garmenix.project.ui.screens.admin.models.NotOpenedFilter
import com.garmenix.project.ui.screens.admin.models.PlanFilter
import com.garmenix.project.ui.screens.admin.models.PushFilter
import com.garmenix.project.ui.screens.admin.models.SourceFilter
import com.garmenix.project.ui.screens.composables.common.DropdownFilterPill
import com.garmenix.project.ui.screens.composables.common.MenuActionItem
import com.garmenix.project.ui.screens.composables.common.MenuOptionItem
import com.garmenix.project.ui.screens.composables.common.MenuSectionLabel
import com.garmenix.project.ui.screens.composables.common.MoneyDropdownMenu

/**
 * Maps segment group keys to the section headers shown in the segment menu. A group not listed
 * here is shown under its raw group string.
 */
private val SEGMENT_GROUP_TITLES = mapOf(
    "growth" to "Growth",
    "churn" to "Churn risk",
    "discovery" to "Feature discovery",
)

/**
 * Horizontal filter bar for the Growth board. Each criterion is a dropdown pill; the multi-select
 * plan pill keeps the menu open while choosing and its options can be deselected.
 */
@Composable
fun GrowthFilterBar(
    filters: GrowthFilters,
    segments: List<AdminSegmentSummaryDomain>,
    businesses: List<AdminBusinessDomain>,
    nowMs: Long,
    onFiltersChange: (GrowthFilters) -> Unit,
    contentPadding: PaddingValues = PaddingValues(horizontal = 16.dp),
) {
    // Remember the extra we just added so its dropdown opens expanded.
    var justAdded by remember { mutableStateOf<ExtraFilter?>(null) }

    // Every item has a stable key, so each pill keeps its remembered expanded state when extra
    // pills are inserted or removed around it.
    LazyRow(
        contentPadding = contentPadding,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Picking ANY has the same effect as clearing. The pill counts as active and shows its
        // short label only for a non-ANY choice.
        item(key = "last_opened") {
            GrowthFilterDropdown(
                label = if (filters.lastOpened != LastOpenedFilter.ANY) "Last opened: ${filters.lastOpened.short}" else "Last opened",
                isActive = filters.lastOpened != LastOpenedFilter.ANY,
                onClear = { onFiltersChange(filters.copy(lastOpened = LastOpenedFilter.ANY)) },
                title = "Last opened",
                options = LastOpenedFilter.entries.map { option ->
                    GrowthMenuOption(
                        key = option.name,
                        label = option.label,
                        selected = option == filters.lastOpened,
                        count = businesses.count { option.matches(it, nowMs) },
                    )
                },
                onSelect = { key -> onFiltersChange(filters.copy(lastOpened = LastOpenedFilter.valueOf(key))) },
            )
        }
        // Same pattern as the last-opened pill: per-option counts are taken over businesses, and
        // ANY means inactive.
        item(key = "not_opened") {
            GrowthFilterDropdown(
                label = if (filters.notOpened != NotOpenedFilter.ANY) "Not opened: ${filters.notOpened.short}" else "Not opened",
                isActive = filters.notOpened != NotOpenedFilter.ANY,
                onClear = { onFiltersChange(filters.copy(notOpened = NotOpenedFilter.ANY)) },
                title = "Not opened for",
                options = NotOpenedFilter.entries.map { option ->
                    GrowthMenuOption(
                        key = option.name,
                        label = option.label,
                        selected = option == filters.notOpened,
                        count = businesses.count { option.matches(it, nowMs) },
                    )
                },
                onSelect = { key -> onFiltersChange(filters.copy(notOpened = NotOpenedFilter.valueOf(key))) },
            )
        }
        item(key = "segment") {
            // The pill is active only when segmentKey matches a segment in the list. A key with no
            // match leaves the pill showing plain "Segment".
            val selectedSegment = segments.find { it.key == filters.segmentKey }
            // Options are sorted by section title so that each group forms one contiguous run,
            // which GrowthFilterDropdown needs to print one header per group. sortedBy is stable,
            // so segments keep their list order within a group. Tapping the already selected
            // segment clears it instead of reselecting it.
            GrowthFilterDropdown(
                label = selectedSegment?.let { "Segment: ${it.label}" } ?: "Segment",
                isActive = selectedSegment != null,
                onClear = { onFiltersChange(filters.copy(segmentKey = null)) },
                title = "Segment",
                options = segments
                    .map { segment ->
                        GrowthMenuOption(
                            key = segment.key,
                            label = segment.label,
                            selected = segment.key == filters.segmentKey,
                            count = segment.count,
                            section = SEGMENT_GROUP_TITLES[segment.group] ?: segment.group,
                        )
                    }
                    .sortedBy { it.section },
                onSelect = { key ->
                    onFiltersChange(filters.copy(segmentKey = if (key == filters.segmentKey) null else key))
                },
            )
        }
        item(key = "plan") {
            // The number of selected plans drives both the label and the active state. For
            // example, 0 gives "Plan", 1 gives "Plan: " plus that plan's label, and 3 gives "Plan:
            // 3 selected".
            val count = filters.plans.size
            val isActive = count > 0
            GrowthFilterDropdown(
                label = when (count) {
                    0 -> "Plan"
                    // first() cannot fail here because this branch runs only when exactly one plan
                    // is selected.
                    1 -> "Plan: ${filters.plans.first().label}"
                    else -> "Plan: $count selected"
                },
                isActive = isActive,
                onClear = { onFiltersChange(filters.copy(plans = emptySet())) },
                title = "Plan",
                options = PlanFilter.entries.map { option ->
                    GrowthMenuOption(
                        key = option.name,
                        label = option.label,
                        selected = option in filters.plans,
                        count = businesses.count { it.planStatus == option.planStatus },
                    )
                },
                onSelect = { key ->
                    val option = PlanFilter.valueOf(key)
                    val selected = filters.plans
                    onFiltersChange(filters.copy(plans = if (option in selected) selected - option else selected + option))
                },
                multiSelect = true,
            )
        }
        // Active "add" filters. Each pill can change its option or be removed.
        items(filters.extras, key = { it.name }) { extra ->
            ExtraFilterDropdown(
                extra = extra,
                filters = filters,
                businesses = businesses,
                nowMs = nowMs,
                onFiltersChange = onFiltersChange,
                // Open expanded the moment it's added so the options are immediately visible.
                expandedInitially = justAdded == extra,
            )
            // By the time the effect runs, this composition has already passed expandedInitially =
            // true to the new pill. Resetting justAdded afterwards means any later fresh
            // composition of the item does not open its menu again.
            if (justAdded == extra) {
                LaunchedEffect(extra) { justAdded = null }
            }
        }
        // justAdded is set before the new filters are emitted, so the recomposition that first
        // shows the new extra's pill already sees the marker.
        item(key = "add") {
            AddFilterDropdown(
                available = ExtraFilter.entries.filterNot { it in filters.extras },
                onAdd = { extra ->
                    justAdded = extra
                    onFiltersChange(filters.withExtra(extra))
                },
            )
        }
    }
}

/** Dropdown for one active "add" filter: a short label per type and a single-select menu. */
@Composable
private fun ExtraFilterDropdown(
    extra: ExtraFilter,
    filters: GrowthFilters,
    businesses: List<AdminBusinessDomain>,
    nowMs: Long,
    expandedInitially: Boolean,
    onFiltersChange: (GrowthFilters) -> Unit,
) {
    // Each branch yields three things: the short text of the current choice (null when nothing is
    // chosen), the menu options, and a function that turns a chosen key into the updated
    // GrowthFilters.
    val (selectedLabel, options, apply) = when (extra) {
        ExtraFilter.UNUSED, ExtraFilter.USES -> {
            // UNUSED and USES share the feature option list but read from and write to different
            // fields of filters.
            val selected = if (extra == ExtraFilter.UNUSED) filters.unusedFeature else filters.usedFeature
            Triple(
                selected?.label,
                AdminFeature.entries.map { feature ->
                    val total = businesses.size
                    // The UNUSED count is the complement of the USES count. For example, with 10
                    // businesses of which 3 have the feature, USES shows 3 and UNUSED shows 7.
                    val usesCount = businesses.count { feature in it.features }
                    GrowthMenuOption(
                        key = feature.name,
                        label = feature.label,
                        selected = feature == selected,
                        count = if (extra == ExtraFilter.USES) usesCount else total - usesCount,
                    )
                },
            ) { key: String ->
                if (extra == ExtraFilter.UNUSED) filters.copy(unusedFeature = AdminFeature.valueOf(key))
                else filters.copy(usedFeature = AdminFeature.valueOf(key))
            }
        }
        // ON counts businesses with hasPush true, and every other PushFilter option counts those
        // with hasPush false.
        ExtraFilter.PUSH -> Triple(
            filters.push?.short,
            PushFilter.entries.map { option ->
                GrowthMenuOption(
                    key = option.name,
                    label = option.label,
                    selected = option == filters.push,
                    count = businesses.count { it.hasPush == (option == PushFilter.ON) },
                )
            },
        ) { key: String -> filters.copy(push = PushFilter.valueOf(key)) }
        // Counts come from each SourceFilter option's own matches check, without a time reference.
        ExtraFilter.SOURCE -> Triple(
            filters.source?.short,
            SourceFilter.entries.map { option ->
                GrowthMenuOption(
                    key = option.name,
                    label = option.label,
                    selected = option == filters.source,
                    count = businesses.count { option.matches(it) },
                )
            },
        ) { key: String -> filters.copy(source = SourceFilter.valueOf(key)) }
        // Joined options are time-based, so matches receives nowMs, as the last-opened and
        // not-opened pills do.
        ExtraFilter.JOINED -> Triple(
            filters.joined?.short,
            JoinedFilter.entries.map { option ->
                GrowthMenuOption(
                    key = option.name,
                    label = option.label,
                    selected = option == filters.joined,
                    count = businesses.count { option.matches(it, nowMs) },
                )
            },
        ) { key: String -> filters.copy(joined = JoinedFilter.valueOf(key)) }
    }
    // The pill is always active because it exists only while its extra is in filters.extras.
    // Clearing it removes the whole extra through withoutExtra rather than just resetting its
    // value. The label is extra.label alone until an option is chosen, then extra.label followed
    // by the option's short text.
    GrowthFilterDropdown(
        label = if (selectedLabel != null) "${extra.label}: $selectedLabel" else extra.label,
        isActive = true,
        onClear = { onFiltersChange(filters.withoutExtra(extra)) },
        title = extra.label,
        options = options,
        onSelect = { key -> onFiltersChange(apply(key)) },
        expandedInitially = expandedInitially,
    )
}

/** The "+ Filter" pill; opens a menu of filters not yet added. */
@Composable
private fun AddFilterDropdown(
    available: List<ExtraFilter>,
    onAdd: (ExtraFilter) -> Unit,
) {
    // Once every ExtraFilter has been added, no "+ Filter" pill is shown.
    if (available.isEmpty()) return
    var expanded by remember { mutableStateOf(false) }
    Box {
        DropdownFilterPill(
            label = "Filter",
            icon = Icons.Default.Add,
            onClick = { expanded = true },
        )
        // Each item closes the menu before calling onAdd, so the add menu never stays open after a
        // choice.
        MoneyDropdownMenu(expanded = expanded, onDismiss = { expanded = false }) {
            MenuSectionLabel("Add filter")
            available.forEach { extra ->
                MenuActionItem(
                    label = extra.label,
                    supporting = extra.hint,
                    onClick = {
                        expanded = false
                        onAdd(extra)
                    },
                )
            }
        }
    }
}

/**
 * Uses the filter pill with isActive false and no onClear, so the pill has no clear action. Its
 * options carry no count, so no trailing numbers appear.
 */
@Composable
fun GrowthSortDropdown(
    sort: GrowthSort,
    onSortChange: (GrowthSort) -> Unit,
) {
    GrowthFilterDropdown(
        label = sort.label,
        isActive = false,
        onClear = null,
        title = "Sort by",
        options = GrowthSort.entries.map { option ->
            GrowthMenuOption(
                key = option.name,
                label = option.label,
                selected = option == sort,
            )
        },
        onSelect = { key -> onSortChange(GrowthSort.valueOf(key)) },
    )
}

/** A dropdown pill with a single- or multi-select menu anchored to the pill. */
@Composable
internal fun GrowthFilterDropdown(
    label: String,
    isActive: Boolean,
    onClear: (() -> Unit)?,
    title: String,
    options: List<GrowthMenuOption>,
    onSelect: (String) -> Unit,
    multiSelect: Boolean = false,
    // Most pills open on tap; the just-added one opens immediately so its options are visible.
    expandedInitially: Boolean = false,
) {
    // remember reads expandedInitially only when the pill is first composed, so changes to that
    // argument afterwards do not open or close the menu.
    var expanded by remember { mutableStateOf(expandedInitially) }
    Box {
        DropdownFilterPill(
            label = label,
            isActive = isActive,
            onClick = { expanded = true },
            onClearActive = onClear,
        )
        MoneyDropdownMenu(expanded = expanded, onDismiss = { expanded = false }) {
            MenuSectionLabel(title)
            options.forEachIndexed { index, option ->
                if (option.section != null && option.section != options.getOrNull(index - 1)?.section) {
                    MenuSectionLabel(option.section)
                }
                // The trailing count text is built only when count is non-null.
                val trailing: @Composable (() -> Unit)? = option.count?.let { count ->
                    {
                        Text(
                            modifier = Modifier.padding(start = 8.dp),
                            text = count.toString(),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelMedium,
                        )
                    }
                }
                // In single-select mode the menu closes after onSelect. In multi-select mode it
                // stays open so several options can be toggled in one visit.
                MenuOptionItem(
                    label = option.label,
                    selected = option.selected,
                    onClick = {
                        onSelect(option.key)
                        if (!multiSelect) expanded = false
                    },
                    trailingContent = trailing,
                )
            }
        }
    }
}
