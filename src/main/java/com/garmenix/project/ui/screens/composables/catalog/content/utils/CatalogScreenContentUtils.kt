package com.garmenix.project.ui.screens.composables.catalog.content.utils

import com.garmenix.project.domain.models.PriceTier
import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import com.garmenix.project.domain.models.supabase.FacetType
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.OrderStatus
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.ui.screens.catalog.CatalogUiState
import com.garmenix.project.ui.screens.catalog.isPricedForTier
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowUiState

/**
 * Completed orders yield null. Any other status returns this same order.
 */
fun catalogSnapshot(order: OrderDomain): OrderDomain? {
    return if (order.status != OrderStatus.COMPLETED) order else null
}

fun CatalogUiState.resolveOrderById(orderId: String?): OrderDomain? {
    // The active order wins only when its id is non-blank and equal, so an empty active order
    // never matches a blank orderId. Otherwise user orders are searched before the full list, and
    // the first match wins.
    val active = activeOrder.takeIf { it.orderId.isNotBlank() && it.orderId == orderId }
    if (active != null) return active
    val userMatch = userOrdersList?.firstOrNull { it.orderId == orderId }
    if (userMatch != null) return userMatch
    return ordersList?.firstOrNull { it.orderId == orderId }
}

internal fun findCategoryName(facetFlowState: FacetFlowUiState, categoryId: String): String {
    val category = facetFlowState.allFacetFlowCategories.find { it.id == categoryId }
    if (category != null) {
        // Build full path by traversing up
        val pathParts = mutableListOf<String>()
        var current: FacetFlowCategoryDomain? = category
        // The loop stops when a parent id matches no category. Root-first order gives, for
        // example, "Clothing > Shirts > Linen".
        while (current != null) {
            pathParts.add(0, current.categoryName)
            val parentId = current.parentCategoryId
            current = facetFlowState.allFacetFlowCategories.find { it.id == parentId }
        }
        return pathParts.joinToString(" > ")
    }
    // Ids that are not categories fall back to a flow with that id, then to "Uncategorized".
    return facetFlowState.facetFlows.find { it.flowId == categoryId }?.name ?: "Uncategorized"
}

internal fun productFlowsOf(facetFlowState: FacetFlowUiState): List<FacetFlowDomain> =
    facetFlowState.facetFlows.filter { it.facetType == FacetType.PRODUCT }

// Categories count as still loading while the selected flow has none yet and no
// per-flow categories for it have arrived.
internal fun areCategoriesLoading(selectedFlow: FacetFlowDomain?, facetFlowState: FacetFlowUiState): Boolean {
    selectedFlow ?: return false
    if (!facetFlowState.isLoading) return false
    if (selectedFlow.categories.isNotEmpty()) return false
    return facetFlowState.flowCategories.none { it.flowId == selectedFlow.flowId }
}

// The categories available to drill into at the point described by categoryPath.
internal fun availableCategoriesFor(
    categoryPath: List<FacetFlowCategoryDomain>,
    selectedFlow: FacetFlowDomain?,
    showServices: Boolean
): List<FacetFlowCategoryDomain> {
    // Services mode has no category drill-down, so there are no categories to offer.
    if (showServices) return emptyList()
    val flow = selectedFlow ?: return emptyList()
    return if (categoryPath.isEmpty()) {
        // At flow level, show only the root categories.
        flow.categories.filter { it.isRoot() }
    } else {
        categoryPath.last().children
    }
}

// The products reachable from the categoryPath scope.
internal fun categoryScopedProductsFor(
    categoryPath: List<FacetFlowCategoryDomain>,
    allProducts: List<ProductDomain>,
    catalogProducts: List<ProductDomain>,
    selectedFlow: FacetFlowDomain?,
    showServices: Boolean
): List<ProductDomain> = when {
    // Services ignore the flow and category path and are drawn from allProducts rather than
    // catalogProducts.
    showServices -> allProducts.filter { it.isService }
    selectedFlow == null -> catalogProducts
    categoryPath.isEmpty() -> {
        // The flow's top-level categories plus all their descendants, as a set for membership
        // checks.
        val allDescendantCategoryIds = selectedFlow.categories
            .flatMap { listOf(it.id) + it.descendantIds }
            .toSet()

        // Products tagged with the flow itself or with any of its categories.
        catalogProducts.filter { product ->
            product.categoryId == selectedFlow.flowId ||
                    (product.categoryId != null && product.categoryId in allDescendantCategoryIds)
        }.distinctBy { it.id }
    }
    else -> {
        val targetCategory = categoryPath.last()
        // Selecting a category also includes products filed under any of its descendants.
        val relevantCategoryIds = setOf(targetCategory.id) + targetCategory.descendantIds
        catalogProducts.filter { product ->
            product.categoryId != null && product.categoryId in relevantCategoryIds
        }.distinctBy { it.id }
    }
}

// Products priced for the current tier; services always pass.
internal fun tierFilteredProductsOf(
    categoryScopedProducts: List<ProductDomain>,
    currentPriceTier: PriceTier
): List<ProductDomain> =
    categoryScopedProducts.filter { it.isService || it.isPricedForTier(currentPriceTier) }

// The grid subtitle. Outside services, it shows how many of the category-scoped
// products are priced, e.g. "3 of 8 priced".
internal fun pricedCaptionFor(
    categoryScopedProducts: List<ProductDomain>,
    tierFilteredProducts: List<ProductDomain>,
    showServices: Boolean
): String =
    if (showServices) "${tierFilteredProducts.size} services"
    else "${tierFilteredProducts.size} of ${categoryScopedProducts.size} priced"

// Per-category product counts for the category chips, counted off the
// tier-filtered list.
internal fun categoryCountsFor(
    availableCategories: List<FacetFlowCategoryDomain>,
    tierFilteredProducts: List<ProductDomain>
): Map<FacetFlowCategoryDomain, Int> =
    availableCategories.associateWith { category ->
        val ids = setOf(category.id) + category.descendantIds
        // A product counts toward its own category and every ancestor shown. Products with a null
        // categoryId are never counted.
        tierFilteredProducts.count { it.categoryId != null && it.categoryId in ids }
    }

/** Ids of every category below this one, at any depth. */
private val FacetFlowCategoryDomain.descendantIds: List<String>
    get() = children.flatMap { listOf(it.id) + it.descendantIds }
