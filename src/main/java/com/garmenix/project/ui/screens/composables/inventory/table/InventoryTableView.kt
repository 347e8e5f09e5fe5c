/*
 * Shows inventory items as a table whose sticky header, rows and footer all sit in one LazyColumn,
 * with selection and inline-edit bars stacked under it. Items pass through sorting (sortedItems),
 * then buildRenderedInventoryRows (renderedRows), then one InventoryRowItem per row. A separate
 * flattened list, restockableLeafItems, supplies the ids that select-all and the quick filters
 * use. Inline editing opens only after a successful PIN dialog, which sets inlineEditMode; that
 * seeds the drafts, and saving goes through productScreenModel. Merge and restock first check
 * hasGrowthAccess and push the subscription screen when it is missing.
 */
package com.garmenix.project.ui.screens.composables.inventory.table

import com.garmenix.project.ui.screens.composables.inventory.utils.flattenCategoryTree
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import com.garmenix.project.domain.models.supabase.inventory.InventoryDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.ui.screens.authentication.AuthenticationUiState
import com.garmenix.project.ui.screens.composables.common.PinVerificationDialog
import com.garmenix.project.ui.screens.composables.common.TableScreenType
import com.garmenix.project.ui.screens.composables.inventory.dialog.models.InvSortColumn
import com.garmenix.project.ui.screens.composables.inventory.table.utils.InlineEditDraft
import com.garmenix.project.ui.screens.composables.inventory.table.utils.flattenCategories
import com.garmenix.project.ui.screens.composables.inventory.table.utils.isLowStock
import com.garmenix.project.ui.screens.composables.inventory.table.utils.isOutOfStock
import com.garmenix.project.ui.screens.composables.inventory.table.utils.variantAsProduct
import com.garmenix.project.ui.screens.composables.inventory.table.utils.sortInventoryItems
import com.garmenix.project.ui.screens.composables.inventory.table.utils.sortedBySortOption
import com.garmenix.project.ui.screens.composables.inventory.table.utils.buildRenderedInventoryRows
import com.garmenix.project.ui.screens.composables.inventory.table.utils.buildInlineEditDrafts
import com.garmenix.project.ui.screens.composables.inventory.table.utils.countChangedRows
import com.garmenix.project.ui.screens.composables.inventory.table.utils.resolveInventoryColumnWidths
import com.garmenix.project.ui.screens.inventory.product.ProductScreenModel
import com.garmenix.project.ui.screens.inventory.restock.RestockBuilderScreen
import com.garmenix.project.ui.screens.profile.SubscriptionScreen
import com.garmenix.project.ui.screens.user.UserScreenModel

import kotlinx.coroutines.launch

// =====================================================================
// MAIN TABLE (sticky header + rows + footer)
// =====================================================================

@OptIn(ExperimentalFoundationApi::class, ExperimentalMaterial3Api::class)
@Composable
fun InventoryTableView(
    items: List<InventoryDomain>,
    onItemSelected: (InventoryDomain) -> Unit,
    facetFlows: List<FacetFlowDomain>,
    modifier: Modifier = Modifier,
    businessType: BusinessType? = BusinessType.SalesStore,
    expandedProductIds: Set<String> = emptySet(),
    onToggleExpanded: (String) -> Unit = {},
    productScreenModel: ProductScreenModel? = null,
    userScreenModel: UserScreenModel? = null,
    authState: AuthenticationUiState? = null,
    onFullEdit: ((InventoryDomain) -> Unit)? = null,
    onEditAllVariants: ((ProductDomain) -> Unit)? = null,
    onDeleteItem: ((InventoryDomain) -> Unit)? = null,
    onDeleteItems: ((List<InventoryDomain>) -> Unit)? = null,
    forceServiceOnly: Boolean = false,
    hasGrowthAccess: Boolean = false,
    sortOption: String = "RECENTLY_UPDATED_DESC"
) {
    // currentOrThrow throws when no Voyager navigator is provided above this composable. The
    // navigator pushes the subscription and restock screens.
    val navigator = LocalNavigator.currentOrThrow
    val isPharmacy = businessType == BusinessType.Pharmacy

    // Map the flat sort option to the table's internal column+direction
    val headerSort = remember(sortOption) {
        mutableStateOf(sortOption.toTableSort())
    }
    val sortColumn = headerSort.value?.first
    // With no header sort, sortColumn is null and sortAscending falls back to false, so the header
    // shows no active column.
    val sortAscending = headerSort.value?.second ?: false

    // Inline edit state
    var inlineEditMode by remember { mutableStateOf(false) }
    // The PIN dialog sets this flag, and a row's request to start editing sets it through
    // onShowInlineEditPinDialog.
    var showInlineEditPinDialog by remember { mutableStateOf(false) }
    // Drafts are keyed by product id and are merged one at a time through onInlineDraftChange.
    // They are compared with renderedRows to count changes.
    var inlineEditDrafts by remember { mutableStateOf<Map<String, InlineEditDraft>>(emptyMap()) }
    var isSaving by remember { mutableStateOf(false) }
    val inlineEditScope = rememberCoroutineScope()

    // Selection state for selectable table modes.
    var selectedProductIds by remember { mutableStateOf<Set<String>>(emptySet()) }
    var showMergeDialog by remember { mutableStateOf(false) }
    val selectionMode = selectedProductIds.isNotEmpty()

    // Flattens the category trees of every facet flow into an id lookup. If two categories share
    // an id, associateBy keeps the last one.
    val categoryLookup = remember(facetFlows) {
        flattenCategoryTree(facetFlows.flatMap { it.categories }).associateBy { it.id }
    }

    // Header sort takes priority. If sortInventoryItems yields null for the chosen column, the
    // list falls back to the flat sortOption order. With no header sort at all, only sortOption
    // applies.
    val sortedItems = remember(items, headerSort.value, sortOption, categoryLookup) {
        val hs = headerSort.value
        if (hs != null) {
            // Apply the column sort, falling back to the sort option
            sortInventoryItems(
                items = items,
                sortColumn = hs.first,
                sortAscending = hs.second,
                categoryLookup = categoryLookup,
                facetFlows = facetFlows,
            ) ?: items.sortedBySortOption(sortOption)
        } else {
            items.sortedBySortOption(sortOption)
        }
    }

    // Rows are rebuilt when the sorted items, the expanded set or the edit mode changes. The
    // LazyColumn uses their rowKey values as item keys.
    val renderedRows = remember(sortedItems, expandedProductIds, inlineEditMode) {
        buildRenderedInventoryRows(sortedItems, expandedProductIds, inlineEditMode)
    }

    // Replaces each product that has variants with the results of variantAsProduct for its
    // variants, and keeps every other item as it is. For example, a product with 3 variants plus
    // one plain item gives 4 leaf items, and the parent's own id is left out.
    val restockableLeafItems = remember(sortedItems) {
        sortedItems.flatMap { item ->
            val product = item as? ProductDomain
            if (product != null && product.hasVariants) {
                product.variants.map { variant -> product.variantAsProduct(variant) }
            } else {
                listOf(item)
            }
        }
    }
    val selectableIds = remember(restockableLeafItems) {
        restockableLeafItems.map { it.id }.toSet()
    }
    // allSelected needs at least one selectable id and a selection that contains all of them.
    // Extra ids in the selection do not prevent it. With 4 selectable ids and 2 selected,
    // someSelected is true, which gives the header checkbox a partial state.
    val allSelected = selectableIds.isNotEmpty() && selectedProductIds.containsAll(selectableIds)
    val someSelected = selectedProductIds.isNotEmpty() && !allSelected

    // Initialize inline edit drafts when entering edit mode
    LaunchedEffect(inlineEditMode) {
        // Drafts are seeded from renderedRows only when the mode turns on. Row changes during
        // editing do not reseed them, and leaving the mode does not clear them here; the cancel
        // action does that.
        if (inlineEditMode) {
            inlineEditDrafts = buildInlineEditDrafts(renderedRows)
        }
    }

    // Recounted whenever a draft changes or the rows are rebuilt, so the edit bar's change count
    // stays current.
    val changeCount = remember(inlineEditDrafts, renderedRows) {
        countChangedRows(renderedRows, inlineEditDrafts)
    }

    // Horizontal scroll state shared between header and all body rows
    val hScroll = androidx.compose.foundation.rememberScrollState()
    // Single vertical scroll state shared across the entire body (header, rows, and footer)
    val vScroll = androidx.compose.foundation.lazy.rememberLazyListState()

    // Re-anchor to item 0 when the sort changes so stale offset from previous order doesn't persist
    LaunchedEffect(headerSort.value) {
        // Scrolls back only when the list is away from the top, so a sort change at the top does
        // not start an animation.
        if (vScroll.firstVisibleItemIndex > 0) {
            vScroll.animateScrollToItem(0)
        }
    }

    BoxWithConstraints(modifier = modifier.fillMaxSize()) {
        // The breakpoints choose the column width set. For example, a 800dp width is under 1200
        // but not under 600, so it gives MEDIUM.
        val screenType = when {
            maxWidth < 600.dp -> TableScreenType.COMPACT
            maxWidth < 1200.dp -> TableScreenType.MEDIUM
            else -> TableScreenType.EXPANDED
        }
        // The isNotEmpty check is needed because all() returns true on an empty list. Without it,
        // an empty inventory would switch to the services-only layout.
        val finalIsServicesOnly = forceServiceOnly ||
                (items.isNotEmpty() && items.all { it is ProductDomain && it.isService })
        val col = resolveInventoryColumnWidths(screenType, finalIsServicesOnly)

        Column(modifier = Modifier.fillMaxSize()) {
            // weight(1f) gives the table only the height left over, so the selection and edit bars
            // below it stay on screen.
            Surface(modifier = Modifier.fillMaxWidth().weight(1f)) {
                // Removes the overscroll effect so the list stops flat at its edges.
                androidx.compose.runtime.CompositionLocalProvider(
                    androidx.compose.foundation.LocalOverscrollFactory provides null // Disable overscroll effects on the LazyColumn
                ) {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        state = vScroll
                    ) {
                        // Because the header is inside the LazyColumn, it shares vScroll with the
                        // rows and stays pinned while they scroll.
                        stickyHeader {
                            InventoryTableHeader(
                                col = col,
                                serviceOnly = finalIsServicesOnly,
                                isPharmacy = isPharmacy,
                                sortColumn = sortColumn,
                                sortAscending = sortAscending,
                                scrollState = hScroll,
                                onHeaderClick = { column, defaultAsc ->
                                    headerSort.value = if (sortColumn == column) {
                                        // Tapping the active column flips its direction, so NAME
                                        // ascending becomes NAME descending. Tapping another
                                        // column starts with that column's default direction.
                                        column to !sortAscending
                                    } else {
                                        column to defaultAsc
                                    }
                                },
                                allSelected = allSelected,
                                someSelected = someSelected,
                                onToggleSelectAll = {
                                    if (allSelected) {
                                        // The header checkbox clears the selection when everything
                                        // is already selected, and otherwise selects every leaf
                                        // id.
                                        selectedProductIds = emptySet()
                                    } else {
                                        selectedProductIds = selectableIds
                                    }
                                },
                                selectAllEnabled = selectableIds.isNotEmpty(),
                                onSelectFilter = { filter ->
                                    selectedProductIds = when (filter) {
                                        // The quick filters replace the current selection instead
                                        // of adding to it.
                                        InventoryQuickSelectFilter.ALL -> selectableIds
                                        InventoryQuickSelectFilter.NONE -> emptySet()
                                        // Low and out-of-stock checks run on the leaf items, so
                                        // each variant is judged on its own stock rather than its
                                        // parent's.
                                        InventoryQuickSelectFilter.LOW_STOCK -> {
                                            restockableLeafItems
                                                .filter { isLowStock(it) }
                                                .map { it.id }
                                                .toSet()
                                        }
                                        InventoryQuickSelectFilter.OUT_OF_STOCK -> {
                                            restockableLeafItems
                                                .filter { isOutOfStock(it) }
                                                .map { it.id }
                                                .toSet()
                                        }
                                    }
                                }
                            )
                        }

                        // The empty state depends on sortedItems, so the footer and rows appear
                        // only when at least one item exists.
                        if (sortedItems.isEmpty()) {
                            item {
                                Box(modifier = Modifier.fillMaxWidth().padding(col.pad * 2), contentAlignment = Alignment.Center) {
                                    Text("No items available", style = MaterialTheme.typography.bodyLarge, color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center)
                                }
                            }
                        } else {
                            // Each rowKey must be unique across renderedRows, since LazyColumn
                            // rejects duplicate keys. Keys also keep each row's state attached to
                            // it when the sort reorders rows.
                            itemsIndexed(
                                items = renderedRows,
                                key = { _, row -> row.rowKey },
                            ) { index, row ->
                                InventoryRowItem(
                                    index = index,
                                    row = row,
                                    renderedRows = renderedRows,
                                    hScrollState = hScroll,
                                    col = col,
                                    isServicesOnly = finalIsServicesOnly,
                                    categoryLookup = categoryLookup,
                                    facetFlows = facetFlows,
                                    businessType = businessType,
                                    expandedProductIds = expandedProductIds,
                                    onToggleExpanded = onToggleExpanded,
                                    selectionMode = selectionMode,
                                    onFullEdit = onFullEdit,
                                    onEditAllVariants = onEditAllVariants,
                                    userScreenModel = userScreenModel,
                                    authState = authState,
                                    onDeleteItem = onDeleteItem,
                                    onItemSelected = onItemSelected,
                                    inlineEditMode = inlineEditMode,
                                    inlineEditDrafts = inlineEditDrafts,
                                    selectedProductIds = selectedProductIds,
                                    onToggleSelection = { productId ->
                                        selectedProductIds = if (selectedProductIds.contains(productId)) {
                                            // Removes the id when it is already selected and adds
                                            // it otherwise, so each tap on a row flips its
                                            // selection.
                                            selectedProductIds - productId
                                        } else {
                                            selectedProductIds + productId
                                        }
                                    },
                                    onInlineDraftChange = { productId, draft ->
                                        inlineEditDrafts = inlineEditDrafts + (productId to draft)
                                    },
                                    onShowInlineEditPinDialog = { showInlineEditPinDialog = true },
                                )
                            }

                            // The fixed "footer" key must not match any rowKey.
                            item(key = "footer") {
                                Box(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(horizontal = col.pad, vertical = 16.dp),
                                    contentAlignment = Alignment.Center
                                ) {
                                    // Counts top-level items, not rendered or variant rows. For
                                    // example, 1 item gives "Showing 1 item", and 0 items never
                                    // reaches here.
                                    val count = sortedItems.size
                                    Text(
                                        text = "Showing $count ${if (count == 1) "item" else "items"}",
                                        style = MaterialTheme.typography.labelSmall,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f)
                                    )
                                }
                            }
                        }
                    }
                }
            }

            if (selectionMode) {
                // selectedItems keeps only top-level items whose id is selected, while count
                // covers every selected id. For that reason, selected variant ids appear in the
                // count but not in selectedItems.
                val selectedItems = sortedItems.filter { it.id in selectedProductIds }
                val count = selectedProductIds.size
                // Restock is offered only when at least one top-level selected item exists and all
                // of them are ProductDomain.
                val allProducts = selectedItems.isEmpty().not() && selectedItems.all { it is ProductDomain }
                
                InventorySelectionBar(
                    selectedCount = count,
                    onCancel = { selectedProductIds = emptySet() },
                    onSelectAll = { selectedProductIds = selectableIds },
                    onMerge = {
                        if (hasGrowthAccess.not()) {
                            // Without Growth access, merge opens the subscription screen and the
                            // selection is kept.
                            navigator.push(SubscriptionScreen("Growth"))
                        } else {
                            showMergeDialog = true
                        }
                    },
                    onDelete = {
                        onDeleteItems?.invoke(selectedItems)
                        selectedProductIds = emptySet()
                    },
                    onRestock = {
                        if (hasGrowthAccess.not()) {
                            // Restock clears the selection in both branches, whether or not access
                            // is granted.
                            navigator.push(SubscriptionScreen("Growth"))
                        } else {
                            // The builder receives every selected id, variant ids included, not
                            // just the ids in selectedItems.
                            navigator.push(RestockBuilderScreen(selectedProductIds.toList()))
                        }
                        selectedProductIds = emptySet()
                    },
                    horizontalPadding = col.pad,
                    canRestock = allProducts
                )
            }

            // Cancel leaves edit mode and drops all drafts, so the next PIN-verified entry reseeds
            // them from the current rows.
            if (inlineEditMode) {
                InventoryInlineEditBar(
                    changeCount = changeCount,
                    isSaving = isSaving,
                    pad = col.pad,
                    onCancel = {
                        inlineEditMode = false
                        inlineEditDrafts = emptyMap()
                    },
                    onSave = {
                        if (productScreenModel != null) {
                            // Saving runs in the composable's scope. saveInlineEdits reports
                            // progress through onSavingChanged and leaves edit mode through
                            // onSaveComplete. If productScreenModel is null, the save action does
                            // nothing.
                            inlineEditScope.launch {
                                saveInlineEdits(
                                    renderedRows = renderedRows,
                                    drafts = inlineEditDrafts,
                                    productScreenModel = productScreenModel,
                                    onSavingChanged = { isSaving = it },
                                    onSaveComplete = { inlineEditMode = false },
                                )
                            }
                        }
                    }
                )
            }
        }
    }

    // Merge dialog — rendered once outside the table's conditional branches
    if (showMergeDialog) {
        // Only selected top-level ProductDomain items can be merged. The list is recomputed on
        // each recomposition while the dialog is open.
        val selectedProducts = sortedItems
            .filterIsInstance<ProductDomain>()
            .filter { it.id in selectedProductIds }
        MergeProductsDialog(
            products = selectedProducts,
            onDismiss = { showMergeDialog = false },
            onConfirm = { parentId, variantsList ->
                inlineEditScope.launch {
                    // productScreenModel is passed as it is, even when null. The dialog closes and
                    // the selection clears only through the callbacks that mergeProductVariants
                    // invokes.
                    mergeProductVariants(
                        productScreenModel = productScreenModel,
                        parentId = parentId,
                        selectedProducts = selectedProducts,
                        variantsList = variantsList,
                        onMergeCompleted = { showMergeDialog = false },
                        onClearSelection = { selectedProductIds = emptySet() },
                    )
                }
            },
        )
    }

    // The dialog needs both the user model and the auth state. If there is no current active user,
    // nothing is shown, but the flag stays set.
    if (showInlineEditPinDialog && userScreenModel != null && authState != null) {
        val userState = userScreenModel.state.collectAsState()
        userState.value.currentActiveUser?.let { activeUser ->
            PinVerificationDialog(
                onDismiss = { showInlineEditPinDialog = false },
                onPinVerified = { success ->
                    showInlineEditPinDialog = false
                    if (success) {
                        // Only a verified PIN sets inlineEditMode, which triggers the
                        // LaunchedEffect that seeds the drafts. A failed PIN just closes the
                        // dialog.
                        inlineEditMode = true
                    }
                },
                userState = userState.value,
                onUserAction = userScreenModel::onAction,
                user = activeUser,
                authState = authState,
                isInventoryAdjustment = true
            )
        }
    }
}

// Translates a sort option key into the header's column and direction; null when the key has no column.
private fun String.toTableSort(): Pair<InvSortColumn, Boolean>? = when (this) {
    "NAME_ASC", "NAME" -> InvSortColumn.NAME to true
    "NAME_DESC" -> InvSortColumn.NAME to false
    "STOCK_ASC" -> InvSortColumn.STOCK to true
    "STOCK", "STOCK_DESC" -> InvSortColumn.STOCK to false
    "CREATED_ASC" -> InvSortColumn.CREATED_AT to true
    "CREATED_DESC" -> InvSortColumn.CREATED_AT to false
    "RECENTLY_UPDATED_ASC" -> InvSortColumn.LAST_UPDATED to true
    "RECENTLY_UPDATED_DESC" -> InvSortColumn.LAST_UPDATED to false
    "SELLING_PRICE_ASC" -> InvSortColumn.SELLING_PRICE to true
    "SELLING_PRICE", "SELLING_PRICE_DESC" -> InvSortColumn.SELLING_PRICE to false
    else -> null
}
