/*
 * Builds the inventory screen's filter bar by picking one CompactInventoryFilterBar setup for each
 * InventoryType. All state is hoisted: the caller owns the search query, the expansion flags, the
 * selected categories, sort, grouping, stock filter and view mode, and this composable only reads
 * them and passes the change callbacks on. Two optional slots are built first: a landscape
 * trailing row with sort chips and the view toggle, and a portrait-only view toggle. Both go to
 * the bar for products, services and raw materials. Below the bar, a landscape-only action can
 * start bulk quantity editing.
 */
package com.garmenix.project.ui.screens.composables.inventory

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import com.garmenix.project.domain.models.supabase.inventory.InventoryType
import com.garmenix.project.ui.screens.composables.common.ResponsiveSearchField
import com.garmenix.project.ui.screens.composables.inventory.table.InventorySortChipsRow
import com.garmenix.project.ui.screens.composables.inventory.utils.dropdownCategoryLabel
import com.garmenix.project.ui.screens.onboarding.INVENTORY_SORT_TARGET
import com.garmenix.project.ui.screens.onboarding.tourTarget

/** Search, category dropdowns (product / raw material), sort and view toggle for the inventory list. */
@Composable
fun InventoryContentFilterBarSection(
    selectedType: InventoryType,
    isLandscape: Boolean,
    searchQuery: String,
    onSearchQueryChange: (String) -> Unit,
    productSearchExpanded: Boolean,
    onProductSearchExpandedChange: (Boolean) -> Unit,
    rawMaterialSearchExpanded: Boolean,
    onRawMaterialSearchExpandedChange: (Boolean) -> Unit,
    allCategories: List<FacetFlowCategoryDomain>,
    facetFlows: List<FacetFlowDomain>,
    selectedProductCategoryId: String?,
    allCategoryProductCounts: Map<String, Int>,
    uncategorizedProductCount: Int,
    onSelectProductCategory: (String?) -> Unit,
    selectedRawMaterialCategoryId: String?,
    allCategoryRawMaterialCounts: Map<String, Int>,
    uncategorizedRawMaterialCount: Int,
    onSelectRawMaterialCategory: (String?) -> Unit,
    activeBulkCategoryId: String?,
    isBulkEditing: Boolean,
    onBulkEditClick: () -> Unit,
    sortOption: String,
    groupByCategory: Boolean,
    stockFilter: String,
    onSortChange: (String) -> Unit,
    onGroupByChange: (Boolean) -> Unit,
    onStockFilterChange: (String) -> Unit,
    inventoryViewMode: String,
    onViewModeSelected: (String) -> Unit
    ) {
    // Built only in landscape and for any type except EXPENSE; otherwise null, so the bar gets no
    // trailing content. Building it once here lets the product, service and raw material branches
    // share the same sort and view controls.
    val landscapeFilterTrailing: (@Composable () -> Unit)? = if (isLandscape && selectedType != InventoryType.EXPENSE) {
        { ->
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Services hide the category-grouping chip, since their bar has no categories.
                InventorySortChipsRow(
                    sortOption = sortOption,
                    groupByCategory = groupByCategory,
                    onSortChange = onSortChange,
                    onGroupByChange = onGroupByChange,
                    stockFilter = stockFilter,
                    onStockFilterChange = onStockFilterChange,
                    modifier = Modifier.tourTarget(INVENTORY_SORT_TARGET),
                    serviceOnly = selectedType == InventoryType.SERVICE
                )
                // The view toggle sits beside the sort chips only in landscape. In portrait the
                // same toggle comes through compactInventoryViewToggle instead, so a given
                // orientation never shows it twice.
                InventoryViewModeToggle(
                    inventoryViewMode = inventoryViewMode,
                    onViewModeSelected = onViewModeSelected
                )
            }
        }
    } else {
        // Null for portrait and for expenses. The EXPENSE branch below does not pass
        // trailingContent at all.
        null
    }
    // This is the reverse case of landscapeFilterTrailing: it exists only when not landscape and
    // the type is not EXPENSE. For any non-expense type, exactly one of the two slots is non-null.
    val compactInventoryViewToggle: (@Composable () -> Unit)? =
        if (!isLandscape && selectedType != InventoryType.EXPENSE) {
            {
                // Receives the same mode string and callback as the landscape toggle, so switching
                // orientation keeps the selected view mode.
                InventoryViewModeToggle(
                    inventoryViewMode = inventoryViewMode,
                    onViewModeSelected = onViewModeSelected
                )
            }
        } else {
            // Null in landscape, where the trailing row already holds the toggle, and for
            // expenses.
            null
        }

    // The filter bar comes first and the optional bulk-edit row below it, both aligned to the
    // start edge.
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Each branch sets the label, dropdown content, clear action and search behaviour for one
        // inventory type. Products and raw materials share the same layout but use separate
        // selection, count and expansion parameters.
        when (selectedType) {
            // Search is expanded in landscape, when the product expansion flag is set, or when the
            // query is non-empty. For example, in portrait with the flag false and the query
            // "shirt", it is expanded and the category is hidden. With an empty query, it is
            // collapsed and the category shows.
            InventoryType.PRODUCT_ITEM -> {
                // In landscape, search is always expanded
                val isSearchExpanded = isLandscape || productSearchExpanded || searchQuery.isNotEmpty()
                
                // The dropdown gets the product counts and the selected product category. The
                // dismiss callback supplied by the bar is passed through, so picking a category
                // can close the menu.
                CompactInventoryFilterBar(
                    categoryLabel = selectedProductCategoryId.dropdownCategoryLabel(allCategories, facetFlows),
                    categoryContent = { onDismiss: () -> Unit ->
                        CategoryDropdownContent(
                            facetFlows = facetFlows,
                            allCategories = allCategories,
                            categoryCounts = allCategoryProductCounts,
                            uncategorizedCount = uncategorizedProductCount,
                            selectedCategoryId = selectedProductCategoryId,
                            onSelectCategory = onSelectProductCategory,
                            onDismiss = onDismiss
                        )
                    },
                    onClearCategory = remember(onSelectProductCategory) { { onSelectProductCategory(null) } },
                    selectedCategoryId = selectedProductCategoryId,
                    searchExpanded = isSearchExpanded,
                    // In landscape: always show the category inline
                    categoryVisible = isLandscape || !isSearchExpanded,
                    trailingContent = landscapeFilterTrailing,
                    searchContent = {
                        ResponsiveSearchField(
                            isWide = isLandscape,
                            expanded = isSearchExpanded,
                            onExpandedChange = onProductSearchExpandedChange,
                            query = searchQuery,
                            onQueryChange = onSearchQueryChange,
                            placeholder = "Search by name, barcode or category",
                            compactPlaceholder = "Search..."
                        )
                    },
                    viewToggleContent = compactInventoryViewToggle
                )
            }
            // Services have no categories and no expansion flag of their own. Search is expanded
            // only in landscape or while the query is non-empty, and the field's own expansion
            // callback does nothing.
            InventoryType.SERVICE -> {
                // Services use search bar
                val serviceSearchExpanded = isLandscape || searchQuery.isNotEmpty()
                // Services pass a null category id and keep the category hidden in every
                // orientation. Their dropdown content and clear action are empty lambdas, wrapped
                // in remember, so they keep the same instance across recompositions.
                CompactInventoryFilterBar(
                    categoryLabel = "Services",
                    categoryContent = { _ -> },
                    onClearCategory = remember { { } },
                    selectedCategoryId = null,
                    searchExpanded = serviceSearchExpanded,
                    categoryVisible = false,
                    trailingContent = landscapeFilterTrailing,
                    searchContent = {
                        ResponsiveSearchField(
                            isWide = isLandscape,
                            expanded = serviceSearchExpanded,
                            onExpandedChange = remember { { } },
                            query = searchQuery,
                            onQueryChange = onSearchQueryChange,
                            placeholder = "Search services..."
                        )
                    },
                    viewToggleContent = compactInventoryViewToggle
                )
            }
            // Same rule as for products, but uses rawMaterialSearchExpanded. The two types
            // therefore keep separate expansion states while sharing one searchQuery.
            InventoryType.RAW_MATERIAL -> {
                // In landscape, search is always expanded
                val isSearchExpanded = isLandscape || rawMaterialSearchExpanded || searchQuery.isNotEmpty()
                
                // Uses the raw material counts and selection. The clear action is remembered with
                // onSelectRawMaterialCategory as its key, so a new lambda is made only when that
                // callback changes. It clears the filter by passing null.
                CompactInventoryFilterBar(
                    categoryLabel = selectedRawMaterialCategoryId.dropdownCategoryLabel(allCategories, facetFlows),
                    categoryContent = { onDismiss: () -> Unit ->
                        CategoryDropdownContent(
                            facetFlows = facetFlows,
                            allCategories = allCategories,
                            categoryCounts = allCategoryRawMaterialCounts,
                            uncategorizedCount = uncategorizedRawMaterialCount,
                            selectedCategoryId = selectedRawMaterialCategoryId,
                            onSelectCategory = onSelectRawMaterialCategory,
                            onDismiss = onDismiss
                        )
                    },
                    onClearCategory = remember(onSelectRawMaterialCategory) { { onSelectRawMaterialCategory(null) } },
                    selectedCategoryId = selectedRawMaterialCategoryId,
                    searchExpanded = isSearchExpanded,
                    // In landscape: always show the category inline
                    categoryVisible = isLandscape || !isSearchExpanded,
                    trailingContent = landscapeFilterTrailing,
                    searchContent = {
                        ResponsiveSearchField(
                            isWide = isLandscape,
                            expanded = isSearchExpanded,
                            onExpandedChange = onRawMaterialSearchExpandedChange,
                            query = searchQuery,
                            onQueryChange = onSearchQueryChange,
                            placeholder = "Search by name, barcode or category",
                            compactPlaceholder = "Search..."
                        )
                    },
                    viewToggleContent = compactInventoryViewToggle
                )
            }
            // Expenses follow the service rule for search expansion. They get neither the sort row
            // nor the view toggle, because both slot values are null for this type.
            InventoryType.EXPENSE -> {
                // Expenses use search bar
                val expenseSearchExpanded = isLandscape || searchQuery.isNotEmpty()
                // Expenses pass neither trailingContent nor viewToggleContent, so the bar uses its
                // own defaults for those parameters. The category stays hidden and the selected id
                // is always null.
                CompactInventoryFilterBar(
                    categoryLabel = "Expenses",
                    categoryContent = { ExpenseCategoryDropdownContent(emptyList(), null, {}, {}) },
                    onClearCategory = remember { { } },
                    selectedCategoryId = null,
                    searchExpanded = expenseSearchExpanded,
                    categoryVisible = false,
                    searchContent = {
                        ResponsiveSearchField(
                            isWide = isLandscape,
                            expanded = expenseSearchExpanded,
                            onExpandedChange = remember { { } },
                            query = searchQuery,
                            onQueryChange = onSearchQueryChange,
                            placeholder = "Search expenses..."
                        )
                    }
                )
            }
        }

        // Edit Quantities: Only show in landscape when actively viewing a category's products and not actively editing
        if (isLandscape && activeBulkCategoryId != null && !isBulkEditing) {
            // Full width with 16dp horizontal and 8dp vertical padding, placed under the bar
            // rather than inside it.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The click only calls the caller's onBulkEditClick. Whether bulk editing starts
                // is up to the caller, and that decides the isBulkEditing value on the next
                // composition.
                InventoryEditQuantitiesAction(onClick = onBulkEditClick)
            }
        }

    }
}
