/*
 * Draws the Inventory screen's top app bar, switching between a search bar and a titled bar with
 * actions. The caller owns every piece of state (search visibility, query, sort, grouping, stock
 * filter), and this composable only reads it and reports changes through callbacks. The measured
 * width decides the title style, whether the export label shows and how wide the sort chips may
 * grow. In landscape the caller supplies all actions. In portrait the selected inventory type
 * decides which of search, sort chips and export appear.
 */
package com.garmenix.project.ui.screens.composables.inventory

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.models.supabase.inventory.InventoryType
import com.garmenix.project.ui.screens.composables.common.ExportButton
import com.garmenix.project.ui.screens.composables.common.SearchFieldComponent
import com.garmenix.project.ui.screens.composables.inventory.table.InventorySortChipsRow
import com.garmenix.project.ui.screens.onboarding.INVENTORY_SORT_TARGET
import com.garmenix.project.ui.screens.onboarding.tourTarget

/**
 * Main TopBar for the Inventory section.
 * Delegate search to the integrated SearchFieldComponent when active.
 */
@Composable
fun InventoryContentTopBar(
    isLandscape: Boolean,
    selectedType: InventoryType,
    searchBarVisible: Boolean,
    onSearchBarVisibleChange: (Boolean) -> Unit,
    searchQuery: String,
    onSearchQueryChange: (String) -> Unit,
    sortOption: String,
    groupByCategory: Boolean,
    stockFilter: String,
    onSortChange: (String) -> Unit,
    onGroupByChange: (Boolean) -> Unit,
    onStockFilterChange: (String) -> Unit,
    onExportClick: () -> Unit,
    landscapeActions: @Composable () -> Unit
) {
    // BoxWithConstraints supplies maxWidth, so the thresholds below follow the space actually
    // given to the bar rather than the screen size.
    BoxWithConstraints {
        // For example, a width of 600.dp is compact: the title uses titleLarge and the export
        // button hides its label, while 800.dp gives headlineSmall and a labelled button.
        val isCompactTopBar = maxWidth < 700.dp
        // For example, 400.dp caps the chips at 140.dp, and 500.dp caps them at 220.dp.
        val sortChipsMaxWidth = if (maxWidth < 420.dp) 140.dp else 220.dp
        // Show the search + inline search field for EXPENSE type in portrait mode only
        val showTopBarSearch = !isLandscape && selectedType == InventoryType.EXPENSE

        // Both conditions must hold, so if searchBarVisible is still true after rotating or
        // switching type, the normal bar shows and the flag is neither used nor reset here.
        if (showTopBarSearch && searchBarVisible) {
            // Zero window insets mean this bar reserves no space for system bars itself.
            TopAppBar(
                windowInsets = WindowInsets(0, 0, 0, 0),
                title = {
                    SearchFieldComponent(
                        value = searchQuery,
                        onValueChange = onSearchQueryChange,
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = "Search by name, barcode or category"
                    )
                },
                navigationIcon = {
                    IconButton(onClick = {
                        onSearchBarVisibleChange(false)
                        onSearchQueryChange("")
                    }) {
                        // Closing both hides the field and clears the query, so reopening search
                        // starts from an empty field.
                        Icon(Icons.Default.Close, contentDescription = "Close search")
                    }
                }
            )
        } else {
            // The title stays on one ellipsized line so narrow widths truncate it instead of
            // wrapping.
            TopAppBar(
                windowInsets = WindowInsets(0, 0, 0, 0),
                title = {
                    Text(
                        "Inventory",
                        style = if (isCompactTopBar) MaterialTheme.typography.titleLarge else MaterialTheme.typography.headlineSmall,
                        fontWeight = FontWeight.Bold,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 1
                    )
                },
                actions = {
                    if (isLandscape) {
                        // In landscape the caller's actions replace search, sort chips and export
                        // entirely, so the sort, filter and export callbacks go unused in this
                        // branch.
                        landscapeActions()
                    } else {
                        if (showTopBarSearch) {
                            // This only opens the search bar, and closing it is left to that bar's
                            // close icon.
                            IconButton(onClick = { onSearchBarVisibleChange(true) }) {
                                Icon(Icons.Default.Search, contentDescription = "Search")
                            }
                        }

                        // Sort and grouping chips logic
                        if (selectedType != InventoryType.EXPENSE) {
                            // isService is passed positionally as the last argument of
                            // InventorySortChipsRow.
                            val isService = selectedType == InventoryType.SERVICE
                            // The chips register as the INVENTORY_SORT_TARGET onboarding target,
                            // and that target appears only in the portrait, non-EXPENSE case.
                            InventorySortChipsRow(
                                sortOption = sortOption,
                                groupByCategory = groupByCategory,
                                onSortChange = onSortChange,
                                onGroupByChange = onGroupByChange,
                                stockFilter = stockFilter,
                                onStockFilterChange = onStockFilterChange,
                                modifier = Modifier
                                    .widthIn(max = sortChipsMaxWidth)
                                    .tourTarget(INVENTORY_SORT_TARGET),
                                isService
                            )
                        }

                        // For example, SERVICE gets sort chips but no export button, while EXPENSE
                        // gets neither.
                        if (selectedType == InventoryType.PRODUCT_ITEM || selectedType == InventoryType.RAW_MATERIAL) {
                            // The end padding keeps the button off the bar's trailing edge.
                            ExportButton(
                                onClick = onExportClick,
                                modifier = Modifier.padding(end = 8.dp),
                                showLabel = !isCompactTopBar
                            )
                        }
                    }
                }
            )
        }
    }
}
