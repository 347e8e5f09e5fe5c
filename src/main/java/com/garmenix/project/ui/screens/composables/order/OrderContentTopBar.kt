/*
 * Renders the orders screen's top app bar, which shows one of three layouts: a full-width search
 * field, a single-line title, or a title with a date subtitle, chosen by width and search state.
 * It holds no state of its own. The filter mode, dates, menu visibility and search text all come
 * from the caller, and each user action goes back out through a callback. The date pill opens a
 * private period menu. Choosing a period there reports the mode and closes the menu, and the
 * custom option also asks the caller to pick a range.
 */
package com.garmenix.project.ui.screens.composables.order

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.models.DateFilterMode
import com.garmenix.project.ui.screens.composables.common.CollapsibleSearchBarComponent
import com.garmenix.project.ui.screens.composables.common.DropdownFilterPill
import com.garmenix.project.ui.screens.composables.common.MenuOptionItem
import com.garmenix.project.ui.screens.composables.common.MenuSectionLabel
import com.garmenix.project.ui.screens.composables.common.MoneyDropdownMenu
import com.garmenix.project.ui.screens.composables.order.utils.currentOrderDateLabel
import kotlinx.datetime.LocalDate

/**
 * The caller must write showOrderOption and searchExpanded back from onToggleOrderOption and
 * onSearchExpandedChange, or the menu and search field will never open or close.
 */
@Composable
fun OrderContentTopBar(
    dateFilterMode: DateFilterMode,
    selectedDate: LocalDate?,
    customStartDate: LocalDate?,
    customEndDate: LocalDate?,
    showOrderOption: Boolean,
    onToggleOrderOption: (Boolean) -> Unit,
    onDateFilterModeSelected: (DateFilterMode) -> Unit,
    onCustomRangeSelected: () -> Unit,
    showSearch: Boolean,
    searchQuery: String,
    onSearchQueryChange: (String) -> Unit,
    searchExpanded: Boolean,
    onSearchExpandedChange: (Boolean) -> Unit,
    onExportClick: () -> Unit
) {
    BoxWithConstraints {
        // Below 700dp the title drops its date subtitle and the export button gets its compact
        // form. A 600dp window, for example, shows only a one-line "Orders".
        val isCompactTopBar = maxWidth < 700.dp
        val barWidth = maxWidth
        // One label is computed once and shared by the subtitle, the filter pill and the
        // custom-range hint in the menu, so all three always agree.
        val currentDateLabel = currentOrderDateLabel(
            dateFilterMode = dateFilterMode,
            selectedDate = selectedDate,
            customStartDate = customStartDate,
            customEndDate = customEndDate
        )
        // Search takes over the bar only when it is both allowed and expanded. If showSearch is
        // false, a leftover searchExpanded of true is ignored.
        val isSearching = showSearch && searchExpanded
        TopAppBar(
            title = {
                if (isSearching) {
                    // The expanded field is sized from the measured bar width minus 32dp. An 800dp
                    // bar, for example, gives a 768dp field.
                    CollapsibleSearchBarComponent(
                        expanded = true,
                        onExpandedChange = onSearchExpandedChange,
                        query = searchQuery,
                        onQueryChange = onSearchQueryChange,
                        expandedWidth = barWidth - 32.dp,
                        placeholder = "Search invoice no., customer, item",
                        contentDescription = "Search orders"
                    )
                } else if (isCompactTopBar) {
                    Text(
                        text = "Orders",
                        fontWeight = FontWeight.Bold,
                        softWrap = false,
                        maxLines = 1,
                        style = MaterialTheme.typography.titleLarge
                    )
                } else {
                    Column {
                        Text(
                            text = "Orders",
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.headlineSmall
                        )
                        Text(
                            text = currentDateLabel,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                }
            },
            actions = {
                if (isSearching) return@TopAppBar

                if (showSearch) {
                    // While searching, the actions block returns early, so this collapsed search,
                    // the pill and export are all hidden. Tapping the collapsed search reports
                    // through onSearchExpandedChange, and the caller's new state then swaps in the
                    // expanded field in the title slot.
                    CollapsibleSearchBarComponent(
                        expanded = false,
                        onExpandedChange = onSearchExpandedChange,
                        query = searchQuery,
                        onQueryChange = onSearchQueryChange,
                        expandedWidth = barWidth - 32.dp,
                        contentDescription = "Search orders"
                    )
                }

                Box(modifier = androidx.compose.ui.Modifier.padding(end = 8.dp)) {
                    // The pill only asks for the menu to open. Whether it actually shows depends
                    // on showOrderOption coming back from the caller.
                    DropdownFilterPill(
                        label = currentDateLabel,
                        onClick = { onToggleOrderOption(true) },
                        modifier = androidx.compose.ui.Modifier.widthIn(max = 200.dp),
                        icon = Icons.Default.CalendarToday
                    )

                    OrderDateFilterMenu(
                        expanded = showOrderOption,
                        dateFilterMode = dateFilterMode,
                        customRangeLabel = if (dateFilterMode == DateFilterMode.CUSTOM) {
                            currentDateLabel
                        } else {
                            null
                        },
                        onDismiss = { onToggleOrderOption(false) },
                        onModeSelected = onDateFilterModeSelected,
                        onCustomRangeSelected = onCustomRangeSelected
                    )
                }

                OrderExportButton(
                    isCompact = isCompactTopBar,
                    onClick = onExportClick
                )
            },
            windowInsets = WindowInsets(0, 0, 0, 0)
        )
    }
}

/**
 * "Show orders" period selector: Weekly / Monthly / Custom range…
 */
@Composable
private fun OrderDateFilterMenu(
    expanded: Boolean,
    dateFilterMode: DateFilterMode,
    customRangeLabel: String?,
    onDismiss: () -> Unit,
    onModeSelected: (DateFilterMode) -> Unit,
    onCustomRangeSelected: () -> Unit
) {
    // Three fixed options are listed, and the one matching the current mode is marked selected.
    MoneyDropdownMenu(expanded = expanded, onDismiss = onDismiss) {
        MenuSectionLabel("Show orders")
        listOf(
            DateFilterMode.THIS_WEEK to "Weekly",
            DateFilterMode.THIS_MONTH to "Monthly",
            DateFilterMode.CUSTOM to "Custom range…"
        ).forEach { (mode, label) ->
            MenuOptionItem(
                label = label,
                selected = dateFilterMode == mode,
                supporting = if (mode == DateFilterMode.CUSTOM) customRangeLabel else null,
                onClick = {
                    onModeSelected(mode)
                    onDismiss()
                    if (mode == DateFilterMode.CUSTOM) onCustomRangeSelected()
                }
            )
        }
    }
}
