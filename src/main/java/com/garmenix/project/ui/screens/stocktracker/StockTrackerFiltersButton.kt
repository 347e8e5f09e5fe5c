/*
 * Builds the stock tracker's filter dropdown, whose sections depend on the current tab, and turns
 * each pick into a single SetFilters action. Every option compares itself with the current filters
 * to show whether it is selected. On click it sends a copy of those filters with one field
 * changed, then closes the menu. Person and reason choices come from the report's current-period
 * entries. The Type section appears only on the ALL tab, Reason and Status only on CORRECTIONS,
 * and Person and Stock on every tab.
 */
package com.garmenix.project.ui.screens.stocktracker

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garmenix.project.ui.screens.composables.common.FiltersDropdown
import com.garmenix.project.ui.screens.composables.common.MenuOptionItem
import com.garmenix.project.ui.screens.composables.common.MenuSectionLabel
import com.garmenix.project.ui.screens.stocktracker.models.StockChangeKind
import com.garmenix.project.ui.screens.stocktracker.models.StockChangeStatus
import com.garmenix.project.ui.screens.stocktracker.models.StockTrackerFilters
import com.garmenix.project.ui.screens.stocktracker.models.StockTrackerTab
import com.garmenix.project.ui.screens.stocktracker.utils.personOptions
import com.garmenix.project.ui.screens.stocktracker.utils.reasonOptions

/**
 * Holds no state of its own: it reads everything from state and reports choices only through
 * onAction, so the caller decides how the new filters are applied.
 */
@Composable
fun StockTrackerFiltersButton(
    state: StockTrackerUiState,
    onAction: (StockTrackerAction) -> Unit,
) {
    // Each click copies from this snapshot, so a pick changes one field and keeps all others as
    // they were when the menu was drawn.
    val filters = state.filters
    val onTab = state.tab
    val inPeriod = state.report.inPeriod
    // close is supplied by the dropdown, and every option calls it right after sending its action,
    // so each pick sets one value and dismisses the menu.
    FiltersDropdown(activeCount = filters.activeCount) { close ->
        if (onTab == StockTrackerTab.ALL) {
            // On tabs other than ALL this section is not drawn, but a kind chosen earlier stays in
            // filters, because nothing here resets it.
            MenuSectionLabel("Type")
            // A null kind means no type filter, so this item is selected when kind is null, and
            // choosing it clears the field.
            MenuOptionItem(
                label = "All types",
                selected = filters.kind == null,
                onClick = {
                    onAction(
                        StockTrackerAction.SetFilters(filters.copy(kind = null)),
                    )
                    close()
                },
            )
            // One item per StockChangeKind entry, in declaration order, labelled with the entry's
            // label.
            StockChangeKind.entries.forEach { kind ->
                MenuOptionItem(
                    label = kind.label,
                    selected = filters.kind == kind,
                    onClick = {
                        onAction(
                            StockTrackerAction.SetFilters(
                                filters.copy(kind = kind),
                            ),
                        )
                        close()
                    },
                )
            }
            // Sits inside the ALL branch, so the menu never opens with a divider when Type is
            // hidden.
            HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp))
        }
        MenuSectionLabel("Person")
        MenuOptionItem(
            label = "Everyone",
            selected = filters.personId == null,
            onClick = {
                onAction(
                    StockTrackerAction.SetFilters(filters.copy(personId = null)),
                )
                close()
            },
        )
        // The filter stores the person id while the label shows state.nameFor of that id.
        inPeriod.personOptions().forEach { personId ->
            MenuOptionItem(
                label = state.nameFor(personId),
                selected = filters.personId == personId,
                onClick = {
                    onAction(
                        StockTrackerAction.SetFilters(
                            filters.copy(personId = personId),
                        ),
                    )
                    close()
                },
            )
        }
        // Reason and Status are drawn only on the CORRECTIONS tab.
        if (onTab == StockTrackerTab.CORRECTIONS) {
            HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp))
            MenuSectionLabel("Reason")
            MenuOptionItem(
                label = "Any reason",
                selected = filters.reason == null,
                onClick = {
                    onAction(
                        StockTrackerAction.SetFilters(filters.copy(reason = null)),
                    )
                    close()
                },
            )
            // Each reason string is both the label and the stored value, so selection is plain
            // string equality.
            inPeriod.reasonOptions().forEach { reasonOption ->
                MenuOptionItem(
                    label = reasonOption,
                    selected = filters.reason == reasonOption,
                    onClick = {
                        onAction(
                            StockTrackerAction.SetFilters(
                                filters.copy(reason = reasonOption),
                            ),
                        )
                        close()
                    },
                )
            }
            HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp))
            MenuSectionLabel("Status")
            MenuOptionItem(
                label = "Any status",
                selected = filters.status == null,
                onClick = {
                    onAction(
                        StockTrackerAction.SetFilters(filters.copy(status = null)),
                    )
                    close()
                },
            )
            StockChangeStatus.entries.forEach { statusOption ->
                MenuOptionItem(
                    label = statusOption.label,
                    selected = filters.status == statusOption,
                    onClick = {
                        onAction(
                            StockTrackerAction.SetFilters(
                                filters.copy(status = statusOption),
                            ),
                        )
                        close()
                    },
                )
            }
        }
        // Always drawn, because the Person section always comes before Stock.
        HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp))
        MenuSectionLabel("Stock")
        // runningLowOnly is a Boolean shown as two items, so exactly one of the pair is selected
        // at any time.
        MenuOptionItem(
            label = "All products",
            selected = !filters.runningLowOnly,
            onClick = {
                onAction(
                    StockTrackerAction.SetFilters(filters.copy(runningLowOnly = false)),
                )
                close()
            },
        )
        MenuOptionItem(
            label = "Only products running low",
            selected = filters.runningLowOnly,
            onClick = {
                onAction(
                    StockTrackerAction.SetFilters(filters.copy(runningLowOnly = true)),
                )
                close()
            },
        )
    }
}
