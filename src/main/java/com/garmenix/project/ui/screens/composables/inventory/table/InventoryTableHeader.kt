/*
 * Draws the header row of an inventory table in three horizontal sections: a fixed left section, a
 * scrolling middle section and an empty fixed right slot. The fixed left section holds a
 * select-all checkbox, a quick-select filter menu, and the index and Name column titles. The
 * header keeps no sort or selection state of its own, apart from whether the filter menu is open.
 * It reads sortColumn and sortAscending only to mark the active column, and it reports every tap
 * to the caller through onHeaderClick, onToggleSelectAll or onSelectFilter. Every column width
 * comes from col. serviceOnly and isPharmacy decide which titles appear.
 */
package com.garmenix.project.ui.screens.composables.inventory.table

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.garmenix.project.ui.screens.composables.common.MenuActionItem
import com.garmenix.project.ui.screens.composables.common.MoneyDropdownMenu
import com.garmenix.project.ui.screens.composables.inventory.dialog.models.InvSortColumn
import com.garmenix.project.ui.screens.composables.inventory.dialog.models.InventoryColumnWidths

/**
 * Takes the selection state as three flags: allSelected, someSelected and selectAllEnabled. All
 * three default to false, and the callbacks default to no-ops, so a caller that passes none of
 * them gets an unchecked, disabled checkbox and a filter button that cannot open.
 */
@Composable
fun InventoryTableHeader(
    col: InventoryColumnWidths,
    serviceOnly: Boolean,
    isPharmacy: Boolean,
    sortColumn: InvSortColumn?,
    sortAscending: Boolean,
    scrollState: ScrollState,
    onHeaderClick: (InvSortColumn, Boolean) -> Unit,
    allSelected: Boolean = false,
    someSelected: Boolean = false,
    selectAllEnabled: Boolean = false,
    onToggleSelectAll: () -> Unit = {},
    onSelectFilter: (InventoryQuickSelectFilter) -> Unit = {}
) {
    // The surfaceVariant colour with a tonal elevation of 2.dp sets the header apart from the
    // rows. Every title uses onSurfaceVariant so it stays readable on that background.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        color = MaterialTheme.colorScheme.surfaceVariant,
        tonalElevation = 2.dp
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Adds a fixed 3.dp inset before the 56.dp selection area, so the left edge of the
            // header does not depend on col.
            Spacer(Modifier.width(3.dp))

            // ── Fixed left portion ──
            Row(
                modifier = Modifier.width(56.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // Tri-state select-all checkbox
                Box(
                    modifier = Modifier.width(36.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // allSelected is checked before someSelected. If both are true, the box shows
                    // On, and it shows Indeterminate only when just someSelected is true. When
                    // selectAllEnabled is false, null is passed instead of onToggleSelectAll.
                    InventorySelectionCheckbox(
                        state = when {
                            allSelected -> ToggleableState.On
                            someSelected -> ToggleableState.Indeterminate
                            else -> ToggleableState.Off
                        },
                        onClick = if (selectAllEnabled) onToggleSelectAll else null
                    )
                }

                // Filter dropdown trigger
                var filterMenuExpanded by remember { mutableStateOf(false) }
                // Wrapping both the button and the menu in one Box places the dropdown relative to
                // the 20.dp trigger button.
                Box(contentAlignment = Alignment.TopStart) {
                    // This button uses the same selectAllEnabled flag as the checkbox. When
                    // selection is disabled, filterMenuExpanded cannot become true, so the menu
                    // never opens.
                    IconButton(
                        onClick = { filterMenuExpanded = true },
                        modifier = Modifier.size(20.dp),
                        enabled = selectAllEnabled
                    ) {
                        Icon(
                            Icons.Default.ArrowDropDown,
                            contentDescription = "Filter selection",
                            tint = MaterialTheme.colorScheme.onSurfaceVariant,
                            modifier = Modifier.size(14.dp)
                        )
                    }
                    // The menu's visibility lives only in the remembered filterMenuExpanded flag.
                    // A dismiss, or any item tap, sets it back to false.
                    MoneyDropdownMenu(
                        expanded = filterMenuExpanded,
                        onDismiss = { filterMenuExpanded = false }
                    ) {
                        // Each item closes the menu before it calls onSelectFilter. The menu is
                        // therefore already collapsed when the caller reacts to the chosen
                        // InventoryQuickSelectFilter.
                        MenuActionItem("All", onClick = {
                            filterMenuExpanded = false
                            onSelectFilter(InventoryQuickSelectFilter.ALL)
                        })
                        MenuActionItem("None", onClick = {
                            filterMenuExpanded = false
                            onSelectFilter(InventoryQuickSelectFilter.NONE)
                        })
                        // The divider separates the two plain options (All, None) from the two
                        // stock-based filters below it.
                        HorizontalDivider()
                        MenuActionItem("Low Stock", onClick = {
                            filterMenuExpanded = false
                            onSelectFilter(InventoryQuickSelectFilter.LOW_STOCK)
                        })
                        MenuActionItem("Out of Stock", onClick = {
                            filterMenuExpanded = false
                            onSelectFilter(InventoryQuickSelectFilter.OUT_OF_STOCK)
                        })
                    }
                }
            }

            // This group is not inside the horizontal scroll, so the index and Name titles stay
            // visible while the middle section scrolls. Its vertical padding is half of col.pad,
            // the same as the scrolling row.
            Row(
                modifier = Modifier.padding(start = col.pad, top = col.pad / 2, bottom = col.pad / 2),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // Extra leading space in service-only mode
                if (serviceOnly) {
                    // In serviceOnly mode the fixed group gains 40.dp plus one col.gap before the
                    // index title. For example, with a col.gap of 8.dp this adds 48.dp.
                    Spacer(Modifier.width(40.dp))
                    Spacer(Modifier.width(col.gap))
                }

                Text(
                    "#",
                    modifier = Modifier.width(col.index),
                    style = MaterialTheme.typography.labelLarge,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center
                )
                Spacer(Modifier.width(col.gap))
                // Only the column is taken from the current sort state. The Boolean given to
                // onHeaderClick is a fixed value per column: Name, Category and Lot # pass true,
                // and all the other sortable columns pass false.
                InvSortableHeader("Name", col.name, sortColumn == InvSortColumn.NAME, sortAscending) {
                    onHeaderClick(InvSortColumn.NAME, true)
                }
                // This gap follows Name inside the fixed group, so the scrolling section starts
                // one col.gap to the right of the Name title.
                Spacer(Modifier.width(col.gap))
            }

            // ── Scrollable middle portion ──
            Row(
                modifier = Modifier
                    .weight(1f)
                    .horizontalScroll(scrollState)
                    .padding(top = col.pad / 2, bottom = col.pad / 2),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // The scrolling row takes all width left over by weight(1f). Category, Stock and
                // Buying Price each sit in their own !serviceOnly block, so every hidden column
                // drops its trailing gap along with it.
                if (!serviceOnly) {
                    InvSortableHeader("Category", col.category, sortColumn == InvSortColumn.CATEGORY, sortAscending) {
                        onHeaderClick(InvSortColumn.CATEGORY, true)
                    }
                    Spacer(Modifier.width(col.gap))
                }

                if (!serviceOnly) {
                    InvSortableHeader("Stock", col.quantity, sortColumn == InvSortColumn.STOCK, sortAscending) {
                        onHeaderClick(InvSortColumn.STOCK, false)
                    }
                    Spacer(Modifier.width(col.gap))
                }

                if (!serviceOnly) {
                    InvSortableHeader(
                        "Buying Price",
                        col.buyingPrice,
                        sortColumn == InvSortColumn.BUYING_PRICE,
                        sortAscending
                    ) { onHeaderClick(InvSortColumn.BUYING_PRICE, false) }
                    Spacer(Modifier.width(col.gap))
                }

                // Non-sortable pricing label in service-only mode
                if (serviceOnly) {
                    // Service-only mode replaces those three columns with this plain title. Its
                    // width is a fixed 90.dp rather than a value from col, and it has no sort
                    // callback.
                    Text("Pricing", modifier = Modifier.width(90.dp), style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    Spacer(Modifier.width(col.gap))
                }

                // Selling Price, Last Updated and Created have no condition around them, so they
                // appear in every mode.
                InvSortableHeader("Selling Price", col.sellingPrice, sortColumn == InvSortColumn.SELLING_PRICE, sortAscending) {
                    onHeaderClick(InvSortColumn.SELLING_PRICE, false)
                }
                Spacer(Modifier.width(col.gap))

                // Stock Value (Cost) is hidden in service-only mode, like Stock and Buying Price.
                if (!serviceOnly) {
                    InvSortableHeader(
                        "Stock Value (Cost)",
                        col.totalValue,
                        sortColumn == InvSortColumn.TOTAL_VALUE,
                        sortAscending
                    ) { onHeaderClick(InvSortColumn.TOTAL_VALUE, false) }
                    Spacer(Modifier.width(col.gap))
                }

                InvSortableHeader(
                    "Last Updated",
                    col.lastUpdated,
                    sortColumn == InvSortColumn.LAST_UPDATED,
                    sortAscending
                ) { onHeaderClick(InvSortColumn.LAST_UPDATED, false) }
                Spacer(Modifier.width(col.gap))
                // Created is followed by no gap. The next gap is added only inside the pharmacy
                // block, so a non-pharmacy header does not end with an extra col.gap before the
                // closing padding.
                InvSortableHeader("Created", col.createdAt, sortColumn == InvSortColumn.CREATED_AT, sortAscending) {
                    onHeaderClick(InvSortColumn.CREATED_AT, false)
                }

                // Pharmacy-only columns
                if (isPharmacy) {
                    // Expiry and Lot # appear only when isPharmacy is true, each preceded by its
                    // own gap.
                    Spacer(Modifier.width(col.gap))
                    InvSortableHeader(
                        "Expiry",
                        col.expiresAt,
                        sortColumn == InvSortColumn.EXPIRES_AT,
                        sortAscending
                    ) {
                        onHeaderClick(InvSortColumn.EXPIRES_AT, false)
                    }
                    Spacer(Modifier.width(col.gap))
                    InvSortableHeader("Lot #", col.lotNumber, sortColumn == InvSortColumn.LOT_NUMBER, sortAscending) {
                        onHeaderClick(InvSortColumn.LOT_NUMBER, true)
                    }
                }

                // A closing col.pad is added at the end of the scrolled content, so the last title
                // does not touch the edge when scrolled fully right. After this row comes an empty
                // 48.dp box that fills the fixed right slot.
                Spacer(Modifier.width(col.pad))
            }

            // ── Fixed right portion ──
            Box(modifier = Modifier.width(48.dp))
        }
    }
}
