/*
 * Shows inventory items either as a service card grid or as a lazy list, and picks the mode from
 * the items themselves. Items are first de-duplicated by listKey and then sorted. In list mode
 * they are grouped by category path only when grouping is on and no filter is active; otherwise
 * they are shown flat. Local state holds the selection mode flag, the selected id set and the
 * merge dialog flag, and the item rows, the selection bar and the merge dialog all read and write
 * it. Every bulk action clears the selection when it finishes, except a merge that fails.
 */
package com.garmenix.project.ui.screens.composables.inventory.table

import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.ui.screens.composables.inventory.utils.flattenCategoryTree
import androidx.compose.foundation.LocalOverscrollFactory
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import com.garmenix.project.domain.models.supabase.inventory.InventoryDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.ui.screens.composables.inventory.table.utils.flattenCategories
import com.garmenix.project.ui.screens.composables.inventory.table.utils.groupedByCategory
import com.garmenix.project.ui.screens.composables.inventory.table.utils.listKey
import com.garmenix.project.ui.screens.composables.inventory.table.utils.sortedBySortOption
import com.garmenix.project.ui.screens.inventory.product.ProductScreenModel
import com.garmenix.project.ui.screens.inventory.restock.RestockBuilderScreen
import com.garmenix.project.ui.screens.profile.SubscriptionScreen
import kotlinx.coroutines.launch

/**
 * Inventory list with an optional sort bar, filter banner, category grouping
 * and multi-selection. Service-only inventories are shown as a card grid.
 */
@Composable
fun InventoryListView(
    items: List<InventoryDomain>,
    facetFlows: List<FacetFlowDomain>,
    isFiltered: Boolean,
    modifier: Modifier = Modifier,
    businessType: BusinessType = BusinessType.SalesStore,
    filterLabel: String? = null,
    sortOption: String = "RECENTLY_UPDATED",
    groupByCategory: Boolean = false,
    onSortChange: (String) -> Unit = {},
    onGroupByChange: (Boolean) -> Unit = {},
    showSortBar: Boolean = true,
    expandedProductIds: Set<String> = emptySet(),
    onToggleExpanded: (String) -> Unit = {},
    productScreenModel: ProductScreenModel? = null,
    onItemClick: (InventoryDomain) -> Unit,
    onUpdateStock: ((InventoryDomain) -> Unit)? = null,
    onAdjustPrice: ((InventoryDomain) -> Unit)? = null,
    onFullEdit: ((InventoryDomain) -> Unit)? = null,
    onEditAllVariants: ((ProductDomain) -> Unit)? = null,
    onDeleteItem: ((InventoryDomain) -> Unit)? = null,
    onDeleteItems: ((List<InventoryDomain>) -> Unit)? = null,
    onAddService: (() -> Unit)? = null,
    forceServiceOnly: Boolean = false,
    hasGrowthAccess: Boolean = false,
) {
    // currentOrThrow throws if this is composed outside a Voyager Navigator. Here the navigator is
    // only used by the restock action in the selection bar.
    val navigator = LocalNavigator.currentOrThrow

    // Flattens every facet flow's category tree so nested categories can be found by id, not just
    // roots. When ids repeat, associateBy keeps the last entry. The map is rebuilt only when
    // facetFlows changes.
    val categoryLookup = remember(facetFlows) {
        flattenCategoryTree(facetFlows.flatMap { flow -> flow.categories })
            .associateBy { it.id }
    }

    // distinctBy keeps the first item for each listKey. This matters because the lazy keys below
    // are built from listKey, and LazyColumn rejects duplicate keys. For example, three items
    // where two share a listKey give two rows. Sorting runs after de-duplication, and both are
    // recomputed only when items or sortOption change.
    val sortedItems = remember(items, sortOption) { items.distinctBy { it.listKey() }.sortedBySortOption(sortOption) }

    // && binds tighter than ||, so forceServiceOnly alone is enough. Otherwise the list must be
    // non-empty and every item must be a ProductDomain with isService == true. An empty list never
    // counts as service-only unless forced, and a single non-product item turns the whole list
    // back into list mode.
    val isServiceOnly = forceServiceOnly || items.isNotEmpty() && items.all { (it as? ProductDomain)?.isService == true }

    // groups stays null in flat mode, and the rest of the list code uses that null to choose flat
    // rendering.
    val groups = remember(sortedItems, categoryLookup, isFiltered, groupByCategory, isServiceOnly) {
        // Grouping is skipped while a filter is active, so filtered results are always shown flat
        // even when groupByCategory is true.
        if (!isServiceOnly && !isFiltered && groupByCategory) sortedItems.groupedByCategory(categoryLookup, facetFlows)
        else null
    }

    // This branch creates no selection state, so multi-select, bulk delete, restock and merge
    // exist only in list mode.
    if (isServiceOnly) {
        Column(modifier = modifier.fillMaxSize()) {
            if (showSortBar) {
                // Grouping is passed as false so the bar never shows category grouping as enabled
                // for a service grid.
                InventoryListSortBar(
                    sortOption = sortOption,
                    groupByCategory = false,
                    onSortChange = onSortChange,
                    onGroupByChange = onGroupByChange,
                    serviceOnly = true,
                )
            }
            // filterIsInstance drops non-product entries, which can only be present when
            // forceServiceOnly is set. The onEdit adapter keeps null as null, and turns a non-null
            // onFullEdit into a callback that takes the service. weight(1f) gives the grid the
            // height left under the sort bar.
            ServiceInventoryCardGrid(
                services = sortedItems.filterIsInstance<ProductDomain>(),
                onItemClick = { service -> onItemClick(service) },
                onEdit = onFullEdit?.let { cb -> { service -> cb(service) } },
                onAddService = onAddService,
                modifier = Modifier.weight(1f),
            )
        }
    } else {
        // Selection state shared by the grouped and flat item loops.
        val selectionMode = remember { mutableStateOf(false) }
        // Holds InventoryDomain ids taken from item.id. Each change assigns a new immutable Set,
        // so the state write is seen and the rows recompose.
        val selectedProductIds = remember { mutableStateOf<Set<String>>(emptySet()) }
        // Set by the selection bar's merge action. It is cleared only by dismissing the dialog or
        // by a successful merge.
        val showMergeDialog = remember { mutableStateOf(false) }
        // The merge coroutine runs in this composition-bound scope, so it is cancelled if the list
        // leaves composition mid-merge.
        val scope = rememberCoroutineScope()

        // Leaving selection mode once the last selected id is removed.
        fun toggleSelect(id: String) {
            // Removes the id if it is present and adds it otherwise. For example, {a, b} toggled
            // on b becomes {a}; toggling a then gives an empty set, and selection mode turns off.
            selectedProductIds.value =
                if (id in selectedProductIds.value) selectedProductIds.value - id else selectedProductIds.value + id
            if (selectedProductIds.value.isEmpty()) {
                selectionMode.value = false
            }
        }

        // Unlike toggleSelect, this only adds. Starting selection on an id that is already
        // selected keeps it selected instead of removing it.
        fun startSelection(id: String) {
            selectionMode.value = true
            selectedProductIds.value = selectedProductIds.value + id
        }

        // Replaces the current selection rather than adding to it.
        fun selectAll() {
            selectionMode.value = true
            // Ids come from sortedItems, so the selection never holds more entries than there are
            // de-duplicated rows.
            selectedProductIds.value = sortedItems.map { it.id }.toSet()
        }

        Column(modifier = modifier.fillMaxSize()) {
            // Providing a null overscroll factory turns off the overscroll effect for this list.
            CompositionLocalProvider(LocalOverscrollFactory provides null) {
                val lazyListState = rememberLazyListState()
                // weight(1f) lets the list take only the leftover height, so the selection bar
                // below stays on screen. The bottom padding leaves 96dp of empty space after the
                // last row.
                LazyColumn(
                    modifier = Modifier.weight(1f),
                    state = lazyListState,
                    contentPadding = PaddingValues(bottom = 96.dp),
                ) {
                    // ── Sort/group bar (hidden while filtered) ──────────────────
                    if (!isFiltered && showSortBar) {
                        // The fixed key keeps the bar's scroll position stable. The bar scrolls
                        // away with the list because it is an ordinary first item.
                        item(key = "sort_bar") {
                            // This branch runs only when isServiceOnly is false, so serviceOnly is
                            // always false here.
                            InventoryListSortBar(
                                sortOption = sortOption,
                                groupByCategory = groupByCategory,
                                onSortChange = onSortChange,
                                onGroupByChange = onGroupByChange,
                                serviceOnly = isServiceOnly,
                            )
                        }
                    }

                    // ── Facet-filter active banner ──────────────────────────────
                    if (isFiltered && filterLabel != null) {
                        // The banner needs both an active filter and a label; a filter without a
                        // label shows no banner.
                        item(key = "filter_banner") {
                            Surface(
                                modifier = Modifier.fillMaxWidth(),
                                color = MaterialTheme.colorScheme.secondaryContainer,
                            ) {
                                Row(
                                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp),
                                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    Icon(
                                        imageVector = Icons.Default.FilterList,
                                        contentDescription = null,
                                        modifier = Modifier.size(14.dp),
                                        tint = MaterialTheme.colorScheme.onSecondaryContainer,
                                    )
                                    // The count uses the raw items list before de-duplication. For
                                    // example, five items where two share a listKey show "5 items"
                                    // but produce four rows.
                                    Text(
                                        text = "${items.size} ${if (items.size == 1) "item" else "items"} in $filterLabel",
                                        style = MaterialTheme.typography.labelMedium,
                                        color = MaterialTheme.colorScheme.onSecondaryContainer,
                                    )
                                }
                            }
                        }
                    }

                    // ── Grouped mode ────────────────────────────────────────────
                    if (groups != null) {
                        // For each group, this emits a sticky header, then an optional sub-path
                        // row, then that group's items.
                        for ((path, productsInGroup) in groups) {
                            // Splits on the first " > ". For "Tops > Shirts > Casual", topLevel is
                            // "Tops" and subPath is "Shirts > Casual". For "Tops" alone, subPath
                            // is empty, becomes null, and no sub-path row is emitted.
                            val topLevel = path.substringBefore(" > ")
                            val subPath = path.removePrefix("$topLevel")
                                .removePrefix(" > ")
                                .takeIf { it.isNotEmpty() }

                            // The key uses the full path, so two groups with the same top level
                            // but different sub-paths each get their own header with distinct
                            // keys.
                            stickyHeader(key = "header_$path") {
                                InventoryListCategoryHeader(name = topLevel, itemCount = productsInGroup.size)
                            }
                            if (subPath != null) {
                                // This row is a normal item, so it scrolls away under the sticky
                                // header instead of sticking.
                                item(key = "subpath_$path") {
                                    Text(
                                        text = subPath,
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .background(MaterialTheme.colorScheme.surfaceContainerLow)
                                            .padding(horizontal = 16.dp, vertical = 2.dp),
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                        style = MaterialTheme.typography.labelSmall,
                                    )
                                }
                            }
                            // Putting the group path in the key keeps keys unique if an item
                            // appears in more than one group. Within a group, uniqueness relies on
                            // the listKey de-duplication done earlier.
                            itemsIndexed(productsInGroup, key = { _, item -> "group:$path:${item.listKey()}" }) { _, item ->
                                InventoryListItem(
                                    item = item,
                                    categoryLookup = categoryLookup,
                                    facetFlows = facetFlows,
                                    businessType = businessType,
                                    expandedProductIds = expandedProductIds,
                                    onToggleExpanded = onToggleExpanded,
                                    onItemClick = onItemClick,
                                    onUpdateStock = onUpdateStock,
                                    onAdjustPrice = onAdjustPrice,
                                    onFullEdit = onFullEdit,
                                    onEditAllVariants = onEditAllVariants,
                                    onDeleteItem = onDeleteItem,
                                    selectionMode = selectionMode.value,
                                    selectedProductIds = selectedProductIds.value,
                                    onToggleSelect = { id -> toggleSelect(id) },
                                    onStartSelection = { id -> startSelection(id) },
                                )
                            }
                        }
                    } else {
                        // ── Flat mode ──────────────────────────────────────────
                        itemsIndexed(sortedItems, key = { _, item -> "item:${item.listKey()}" }) { _, item ->
                            InventoryListItem(
                                item = item,
                                categoryLookup = categoryLookup,
                                facetFlows = facetFlows,
                                isFiltered = isFiltered,
                                businessType = businessType,
                                expandedProductIds = expandedProductIds,
                                onToggleExpanded = onToggleExpanded,
                                onItemClick = onItemClick,
                                onUpdateStock = onUpdateStock,
                                onAdjustPrice = onAdjustPrice,
                                onFullEdit = onFullEdit,
                                onEditAllVariants = onEditAllVariants,
                                onDeleteItem = onDeleteItem,
                                selectionMode = selectionMode.value,
                                selectedProductIds = selectedProductIds.value,
                                onToggleSelect = { id -> toggleSelect(id) },
                                onStartSelection = { id -> startSelection(id) },
                            )
                        }
                    }
                }
            }

            // Selection bar sits below the list, outside the LazyColumn.
            if (selectionMode.value) {
                // The bar is placed after the LazyColumn in the Column, so it stays fixed below
                // the list while the list scrolls.
                InventorySelectionBar(
                    selectedCount = selectedProductIds.value.size,
                    onCancel = remember {
                        {
                            // Both the flag and the set are reset, so reopening selection starts
                            // empty.
                            selectionMode.value = false
                            selectedProductIds.value = emptySet()
                        }
                    },
                    onSelectAll = remember(sortedItems) {
                        { selectAll() }
                    },
                    onMerge = remember {
                        { showMergeDialog.value = true }
                    },
                    onDelete = remember(onDeleteItems, sortedItems) {
                        {
                            // The lambda reads selectedProductIds.value when it is clicked, so it
                            // sees the current selection even though it is not remembered on it.
                            // The items passed keep the sorted order. When onDeleteItems is null,
                            // nothing is deleted, but the selection is still cleared.
                            onDeleteItems?.invoke(sortedItems.filter { it.id in selectedProductIds.value })
                            selectionMode.value = false
                            selectedProductIds.value = emptySet()
                        }
                    },
                    onRestock = remember(navigator, hasGrowthAccess) {
                        {
                            // Without growth access, this opens the subscription screen instead of
                            // restocking. The selection is cleared in both cases, so it is lost
                            // after the subscription screen.
                            if (!hasGrowthAccess) {
                                navigator.push(SubscriptionScreen("Growth"))
                            } else {
                                // Passes the selected ids in the set's iteration order.
                                navigator.push(RestockBuilderScreen(selectedProductIds.value.toList()))
                            }
                            selectionMode.value = false
                            selectedProductIds.value = emptySet()
                        }
                    },
                )
            }
        }

        // Merge dialog for the selected products.
        if (showMergeDialog.value) {
            // Only ProductDomain entries can be merged; other selected items are left out of the
            // dialog. The list is recomputed on every recomposition while the dialog is shown.
            val selectedProducts = sortedItems.filterIsInstance<ProductDomain>().filter { it.id in selectedProductIds.value }
            // onConfirm is remembered on selectedProducts so the launched merge uses the selection
            // that is currently shown.
            MergeProductsDialog(
                products = selectedProducts,
                onDismiss = remember { { showMergeDialog.value = false } },
                onConfirm = remember(scope, productScreenModel, selectedProducts) {
                    { parentId, variants ->
                        scope.launch {
                            // With no screen model, confirming does nothing, and the dialog and
                            // selection stay as they are.
                            val model = productScreenModel ?: return@launch
                            // The member list is every selected product, in sorted order. The
                            // chosen parent id is passed separately alongside it.
                            val mergeResult = model.mergeProductsIntoVariant(
                                parentProductId = parentId,
                                memberProductIds = selectedProducts.map { it.id },
                                variants = variants,
                            )
                            // On an error the dialog and the selection are kept, so the same merge
                            // can be tried again.
                            if (mergeResult is DataResult.Success) {
                                // Only a successful merge closes the dialog and leaves selection
                                // mode.
                                showMergeDialog.value = false
                                selectionMode.value = false
                                selectedProductIds.value = emptySet()
                            }
                        }
                    }
                },
            )
        }
    }
}
