/*
 * Renders the catalog screen used to build orders: an optional strip of open customer orders, a
 * breadcrumb or its loading skeleton, a collapsible filter bar, and the products as a grid or a
 * list. CatalogContent works out the open orders, the view mode and the visible products from its
 * parameters and a little local state, then passes them with the callbacks to child composables.
 * The quick filter and both lazy scroll states live here, so the filter bar and the product views
 * share them. computeMostSoldProductIds feeds both the MOST_SOLD filter and the product cells.
 * Setup banners and EmptyStateView cover missing flows, categories or products.
 */
package com.garmenix.project.ui.screens.composables.catalog.content

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.garmenix.project.domain.models.PriceTier
import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.OrderStatus
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductSellingUnitDomain
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.ui.screens.catalog.displayName
import com.garmenix.project.ui.screens.catalog.CatalogUiState
import com.garmenix.project.ui.screens.composables.catalog.components.BreadcrumbNavigation
import com.garmenix.project.ui.screens.composables.catalog.components.CategoryFilterBar
import com.garmenix.project.ui.screens.composables.catalog.components.FlowSelectionBar
import com.garmenix.project.ui.screens.composables.catalog.components.ProductsGrid
import com.garmenix.project.ui.screens.composables.catalog.components.ProductsList
import com.garmenix.project.ui.screens.composables.catalog.customerSelection.CustomerSelection
import com.garmenix.project.ui.screens.composables.common.rememberScrollAwareVisibility
import com.garmenix.project.ui.screens.composables.common.remainingScrollPx
import com.garmenix.project.ui.screens.composables.inventory.utils.matchesInventorySearch

import kotlin.time.Duration.Companion.days

/**
 * Stateless apart from the quick filter, the measured bar height and the two lazy scroll states;
 * everything else comes from catalogState and the parameters. Callbacks for optional features
 * default to no-ops. A null priceTier is priced as RETAIL in the product views but is skipped by
 * the empty-state tier check.
 */
@Composable
fun CatalogContent(
    catalogState: CatalogUiState,
    onCustomerSelected: (String) -> Unit,
    onDeleteCustomerOrder: (String) -> Unit,
    onStartOrder: () -> Unit,
    selectedFlow: FacetFlowDomain?,
    categoryPath: List<FacetFlowCategoryDomain>,
    onRootClick: () -> Unit,
    onFlowClick: () -> Unit,
    onCategoryClick: (Int) -> Unit,
    isLargeScreen: Boolean,
    isTablet: Boolean,
    productFlows: List<FacetFlowDomain>,
    onFlowSelected: (FacetFlowDomain) -> Unit,
    availableCategories: List<FacetFlowCategoryDomain>,
    categoryCounts: Map<FacetFlowCategoryDomain, Int>,
    onCategorySelected: (FacetFlowCategoryDomain) -> Unit,
    filteredProducts: List<ProductDomain>,
    priceTier: PriceTier? = PriceTier.RETAIL,
    pricedCaption: String? = null,
    onProductQuantityChange: (ProductDomain, Double) -> Unit,
    onSellingUnitChange: (ProductDomain, ProductSellingUnitDomain, Double) -> Unit = { _, _, _ -> },
    onVariantPickerRequested: (ProductDomain) -> Unit = {},
    onAmountPadRequested: (ProductDomain) -> Unit = {},
    onToggleFavorite: (String) -> Unit = {},
    onProductListDisplayModeChange: (String) -> Unit = {},
    searchQuery: String = "",
    isInventoryLoading: Boolean,
    findCategoryName: (String) -> String,
    areCategoriesLoading: Boolean = false,
    showServices: Boolean = false,
    canSwitchItemType: Boolean = true,
    onShowServicesChange: (Boolean) -> Unit = {},
    shareOpenOrders: Boolean = false,
) {
    Column(
        modifier = Modifier.fillMaxSize(),
    ) {
        // Recomputed only when either order list or shareOpenOrders changes. Shared mode takes
        // every order and otherwise only the user's own. A null source gives an empty list, and
        // only ACTIVE and DRAFT orders are kept, so completed orders never show in the strip.
        val openOrders =
            remember(catalogState.ordersList, catalogState.userOrdersList, shareOpenOrders) {
                val relevantStatuses = setOf(OrderStatus.ACTIVE, OrderStatus.DRAFT)
                val source = if (shareOpenOrders) {
                    catalogState.ordersList
                } else {
                    catalogState.userOrdersList
                }
                source?.filter { it.status in relevantStatuses } ?: emptyList()
            }

    // Customer Selection Section
    if (catalogState.activeCustomerId != null) {
        // Shown only while a customer is active, and it receives the filtered open orders rather
        // than the raw lists.
        CustomerSelection(
            orders = openOrders,
            activeCustomerId = catalogState.activeCustomerId,
            onCustomerSelected = onCustomerSelected,
            onStartOrder = onStartOrder,
            onDeleteOrder = onDeleteCustomerOrder
        )
    }

        // A stored "LIST" or "GRID" always wins; any other value falls back by screen size.
        // Example: an unset mode on a large screen gives GRID, on a phone LIST.
        // handleViewModeChange sends mode.name back up, so the enum names must stay equal to these
        // strings.
        val viewMode = when (catalogState.productListDisplayMode) {
            "LIST" -> CatalogViewMode.LIST
            "GRID" -> CatalogViewMode.GRID
            else -> if (isLargeScreen) CatalogViewMode.GRID else CatalogViewMode.LIST
        }
        // Plain remember state, not passed up, so it returns to ALL whenever this composable
        // leaves composition.
        var quickFilter by remember { mutableStateOf(ProductQuickFilter.ALL) }

        // Both states are kept whatever the mode, so each view keeps its own scroll position
        // across switches and the visibility lambdas below can read whichever one is active.
        val productGridState = rememberLazyGridState()
        val productListState = rememberLazyListState()

        // Keyed only on ordersList, so most-sold rankings always use the full order list, whatever
        // shareOpenOrders says.
        val mostSoldProductIds =
            remember(catalogState.ordersList) {
                computeMostSoldProductIds(catalogState.ordersList.orEmpty())
            }

        // Search runs first, then the quick filter; a blank query lets every product through.
        // Example: 50 filtered products, blank query, FAVORITES with 3 favorites gives 3 visible
        // products.
        val visibleProducts =
            remember(filteredProducts, quickFilter, searchQuery, mostSoldProductIds) {
                filteredProducts
                    .filter { searchQuery.isBlank() || it.matchesInventorySearch(searchQuery) }
                    .filter { product ->
                        when (quickFilter) {
                            ProductQuickFilter.ALL -> true
                            ProductQuickFilter.FAVORITES -> product.isFavorite
                            ProductQuickFilter.MOST_SOLD -> product.id in mostSoldProductIds
                        }
                    }
            }

        // Shown only after categories finish loading; the skeleton below covers the loading case.
        // The two conditions exclude each other, so at most one shows, and neither shows when no
        // flow is selected.
        AnimatedVisibility(
            visible = selectedFlow != null && !areCategoriesLoading,
            enter = expandVertically() + fadeIn(),
            exit = shrinkVertically() + fadeOut()
        ) {
            // Manual Flow -> Category -> Subcategory navigation
            BreadcrumbNavigation(
                selectedFlow = selectedFlow,
                categoryPath = categoryPath,
                onRootClick = onRootClick,
                onFlowClick = onFlowClick,
                onCategoryClick = onCategoryClick,
                isLargeScreen = isLargeScreen,
            )
        }

        AnimatedVisibility(
            visible = selectedFlow != null && areCategoriesLoading,
            enter = expandVertically() + fadeIn(),
            exit = shrinkVertically() + fadeOut()
        ) {
            BreadcrumbSkeleton()
        }

        // Calculate the total height of the category bar for scroll calculations
        var categoryBarHeightPx by remember { mutableIntStateOf(0) }
        // Each lambda picks the grid or list state from viewMode at call time, so visibility
        // follows whichever view is on screen. headerHeightPx gives the last measured bar height.
        val categoryBarVisible by
            rememberScrollAwareVisibility(
                firstVisibleItemIndex = {
                    if (viewMode == CatalogViewMode.GRID) {
                        productGridState.firstVisibleItemIndex
                    } else {
                        productListState.firstVisibleItemIndex
                    }
                },
                firstVisibleItemScrollOffset = {
                    if (viewMode == CatalogViewMode.GRID) {
                        productGridState.firstVisibleItemScrollOffset
                    } else {
                        productListState.firstVisibleItemScrollOffset
                    }
                },
                remainingScrollPx = {
                    if (viewMode == CatalogViewMode.GRID) {
                        productGridState.remainingScrollPx()
                    } else {
                        productListState.remainingScrollPx()
                    }
                },
                headerHeightPx = { categoryBarHeightPx }
            )

        // Expands from and shrinks toward the top edge, so the bar slides under the breadcrumb
        // rather than away from it.
        AnimatedVisibility(
            visible = categoryBarVisible,
            enter = expandVertically(expandFrom = Alignment.Top) + fadeIn(),
            exit = shrinkVertically(shrinkTowards = Alignment.Top) + fadeOut()
        ) {
            // Only positive heights are recorded, so when the bar collapses to zero during its
            // exit animation the last full height is kept for headerHeightPx. The value stays 0
            // until the first measurement.
            Column(
                modifier =
                    Modifier
                        .onSizeChanged { size ->
                            if (size.height > 0) categoryBarHeightPx = size.height
                        }
                        .background(MaterialTheme.colorScheme.surface)
            ) {
                // Tapping the active filter again resets it to ALL, and tapping another one
                // switches to it. Example: with MOST_SOLD active, tapping MOST_SOLD gives ALL and
                // tapping FAVORITES gives FAVORITES.
                val handleQuickFilterTap: (ProductQuickFilter) -> Unit = { tapped ->
                    quickFilter = if (quickFilter == tapped) ProductQuickFilter.ALL else tapped
                }
                // Only reports the mode name upward; the view changes once
                // catalogState.productListDisplayMode carries the new value.
                val handleViewModeChange: (CatalogViewMode) -> Unit = { mode ->
                    onProductListDisplayModeChange(mode.name)
                }

                when {
                    // Checked first, so services mode overrides any selected flow. The category
                    // bar gets no categories and a no-op selection but keeps the quick filters,
                    // view switch and item-type toggle.
                    showServices -> CategoryFilterBar(
                        categories = emptyList(),
                        categoryCounts = emptyMap(),
                        onCategorySelected = {},
                        isLargeScreen = isLargeScreen,
                        pricedCaption = pricedCaption,
                        quickFilter = quickFilter,
                        onQuickFilterTap = handleQuickFilterTap,
                        viewMode = viewMode,
                        onViewModeChange = handleViewModeChange,
                        showServices = showServices,
                        canSwitchItemType = canSwitchItemType,
                        onShowServicesChange = onShowServicesChange
                    )

                    // With no flow chosen, the flow picker replaces the category bar, and a setup
                    // banner follows it when there are no flows at all.
                    selectedFlow == null -> {
                        FlowSelectionBar(
                            flows = productFlows,
                            onFlowSelected = onFlowSelected,
                            isLargeScreen = isLargeScreen,
                            pricedCaption = pricedCaption,
                            quickFilter = quickFilter,
                            onQuickFilterTap = handleQuickFilterTap,
                            viewMode = viewMode,
                            onViewModeChange = handleViewModeChange,
                            showServices = showServices,
                            canSwitchItemType = canSwitchItemType,
                            onShowServicesChange = onShowServicesChange
                        )
                        if (productFlows.isEmpty()) {
                            ProductFlowSetupGuidance()
                        }
                    }

                    else -> {
                        CategoryFilterBar(
                            categories = availableCategories,
                            categoryCounts = categoryCounts,
                            onCategorySelected = onCategorySelected,
                            isLargeScreen = isLargeScreen,
                            pricedCaption = pricedCaption,
                            quickFilter = quickFilter,
                            onQuickFilterTap = handleQuickFilterTap,
                            viewMode = viewMode,
                            onViewModeChange = handleViewModeChange,
                            showServices = showServices,
                            canSwitchItemType = canSwitchItemType,
                            onShowServicesChange = onShowServicesChange
                        )
                        // Waits for loading to finish so the banner does not flash while
                        // categories are still being fetched.
                        if (availableCategories.isEmpty() && !areCategoriesLoading) {
                            ProductCategorySetupGuidance()
                        }
                    }
                }

                // Large screens get a thin divider between the bar and the products.
                if (isLargeScreen) {
                    HorizontalDivider(thickness = 0.5.dp)
                }
            }
        }

        // Content for Grid/List
        AnimatedContent(
            targetState = visibleProducts to viewMode,
            transitionSpec = {
                fadeIn(animationSpec = tween(300)) togetherWith fadeOut(
                    animationSpec = tween(
                        300
                    )
                )
            },
            label = "products_transition"
        ) { (products, targetViewMode) ->
            when {
                // The subtitle comes from the first matching case: search, then quick filters,
                // then a non-retail tier, then an empty category path. Example: blank search with
                // FAVORITES active shows the star hint even when a non-retail tier is set.
                products.isEmpty() -> {
                    EmptyStateView(
                        message = "No products found",
                        subtitle = when {
                            searchQuery.isNotBlank() -> "Try a different search term"
                            quickFilter == ProductQuickFilter.FAVORITES -> "Tap the star on a product to favorite it"
                            // The 30-day wording matches the cutoff in computeMostSoldProductIds.
                            quickFilter == ProductQuickFilter.MOST_SOLD -> "No completed sales in the last 30 days yet"
                            priceTier != null && priceTier != PriceTier.RETAIL ->
                                "No products priced for ${priceTier?.displayName()}"
                            categoryPath.isEmpty() -> "Add products to your inventory to get started"
                            else -> "No products in this category"
                        }
                    )
                }
                // targetState pairs the products with the view mode, so the crossfade runs when
                // either changes. The destructured values belong to each target, so outgoing
                // content keeps its own list while it fades.
                targetViewMode == CatalogViewMode.GRID -> {
                    // Order quantities are looked up by activeCustomerId; a missing entry or null
                    // id gives an empty map. The loading flag joins inventory and catalog loading.
                    ProductsGrid(
                        products = products,
                        priceTier = priceTier ?: PriceTier.RETAIL,
                        onItemSelected = onProductQuantityChange,
                        customerOrderQuantities = catalogState.customerOrderQuantities[catalogState.activeCustomerId] ?: emptyMap(),
                        availableQuantities = catalogState.productItemQuantities,
                        order = catalogState.activeOrder.takeIf {
                            // The active order is used only when its id is non-blank and equals
                            // activeCustomerId; otherwise the user's orders are searched for that
                            // id, and the result may be null.
                            it.orderId.isNotBlank() && it.orderId == catalogState.activeCustomerId
                        }
                            ?: catalogState.userOrdersList?.find { it.orderId == catalogState.activeCustomerId },
                        isLargeScreen = isLargeScreen,
                        isTablet = isTablet,
                        isLoading = isInventoryLoading || catalogState.loading,
                        findCategoryName = findCategoryName,
                        mostSoldProductIds = mostSoldProductIds,
                        onVariantPickerRequested = onVariantPickerRequested,
                        onAmountPadRequested = onAmountPadRequested,
                        onToggleFavorite = onToggleFavorite,
                        gridState = productGridState,
                        sellingUnitsByProduct = catalogState.sellingUnitsByProduct,
                        onSellingUnitChanged = onSellingUnitChange
                    )
                }
                else -> {
                    // Takes the same data as the grid except the order and the screen-size flags.
                    ProductsList(
                        products = products,
                        priceTier = priceTier ?: PriceTier.RETAIL,
                        onItemSelected = onProductQuantityChange,
                        customerOrderQuantities = catalogState.customerOrderQuantities[catalogState.activeCustomerId] ?: emptyMap(),
                        availableQuantities = catalogState.productItemQuantities,
                        isLoading = isInventoryLoading || catalogState.loading,
                        findCategoryName = findCategoryName,
                        mostSoldProductIds = mostSoldProductIds,
                        onVariantPickerRequested = onVariantPickerRequested,
                        onAmountPadRequested = onAmountPadRequested,
                        onToggleFavorite = onToggleFavorite,
                        listState = productListState,
                        sellingUnitsByProduct = catalogState.sellingUnitsByProduct,
                        onSellingUnitChanged = onSellingUnitChange
                    )
                }
            }
        }
    }
}

/**
 * Error-tinted banner shown under the flow picker when no product flows exist.
 */
@Composable
private fun ProductFlowSetupGuidance() {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        color = MaterialTheme.colorScheme.errorContainer.copy(alpha = 0.3f),
    ) {
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Icon(
                imageVector = Icons.Default.Info,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.error,
            )
            Column {
                Text(
                    text = "Finish product flow setup",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    text = "Create a product flow in Settings to unlock sales categories.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

/**
 * Lighter banner shown under the category bar when a selected flow has no categories after
 * loading.
 */
@Composable
private fun ProductCategorySetupGuidance() {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f),
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Text(
                text = "Finish product flow setup",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
            )
            Text(
                text = "No sales categories are configured yet. Add categories in Settings > Product Flows.",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/**
 * Adds up item quantities per productItemId across COMPLETED orders from the last 30 days, drops
 * totals of zero or less, sorts by total descending and keeps the top limit ids. Because the sort
 * is stable and linkedMapOf keeps first-seen order, ties keep the order in which products first
 * appeared. Example: A sold 3 and 2, B sold 4, C sold 0 gives {A, B}. The ids are matched against
 * product.id in the quick filter.
 */
private fun computeMostSoldProductIds(
    orders: List<OrderDomain>,
    limit: Int = 12,
): Set<String> {
    // The cutoff is taken once per call, so every order is compared against the same instant.
    val cutoff = OraClock.now() - 30.days

    val totals = linkedMapOf<String, Double>()
    orders
        .filter { it.status == OrderStatus.COMPLETED }
        .filter { order ->
            val updated = order.updatedAt
            // An order with no updatedAt counts as recent, so it is never dropped by the date
            // check.
            updated == null || updated >= cutoff
        }
        .forEach { order ->
            order.items.forEach { item ->
                totals[item.productItemId] = (totals[item.productItemId] ?: 0.0) + item.quantity
            }
        }

    // Filtering before take means non-positive totals can never fill the limit; fewer than limit
    // ids come back when fewer products sold.
    return totals
        .entries
        .filter { it.value > 0.0 }
        .sortedByDescending { it.value }
        .take(limit)
        .map { it.key }
        .toSet()
}

/**
 * Fills the space it is given and centres a faded icon, a bold message and a softer subtitle, all
 * centre-aligned.
 */
@Composable
fun EmptyStateView(
    message: String,
    subtitle: String
) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.padding(32.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(
                imageVector = Icons.Default.Info,
                contentDescription = null,
                modifier = Modifier.size(64.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f)
            )
            Text(
                text = message,
                style = MaterialTheme.typography.titleLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            Text(
                text = subtitle,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
                textAlign = TextAlign.Center
            )
        }
    }
}
