/*
 * Orders inventory table rows by the chosen column and direction, returning a new list rather than
 * changing the input. Each column maps to one key selector. For the category column, each item
 * gets a breadcrumb string built from the category lookup and the facet flows, and items are
 * sorted by that string.
 */
package com.garmenix.project.ui.screens.composables.inventory.table.utils

import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import com.garmenix.project.domain.models.supabase.inventory.InventoryDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.RawMaterialDomain
import com.garmenix.project.ui.screens.composables.inventory.dialog.models.InvSortColumn

/**
 * Returns a sorted copy of [items].
 */
fun sortInventoryItems(
    items: List<InventoryDomain>,
    sortColumn: InvSortColumn,
    sortAscending: Boolean,
    categoryLookup: Map<String, FacetFlowCategoryDomain>,
    facetFlows: List<FacetFlowDomain>,
): List<InventoryDomain> = when (sortColumn) {
    // Lowercasing makes the order case-insensitive. Kotlin's sortedBy is stable, so items with
    // equal keys keep their input order.
    InvSortColumn.NAME -> if (sortAscending) items.sortedBy { it.name.lowercase() }
    else items.sortedByDescending { it.name.lowercase() }

    // Items without a category, and types other than products and raw materials, get an empty
    // breadcrumb, so they sort first ascending and last descending.
    InvSortColumn.CATEGORY -> if (sortAscending) {
        items.sortedBy { categoryBreadcrumbFor(it, categoryLookup, facetFlows) }
    } else {
        items.sortedByDescending { categoryBreadcrumbFor(it, categoryLookup, facetFlows) }
    }

    InvSortColumn.STOCK -> if (sortAscending) items.sortedBy { invStockValue(it) }
    else items.sortedByDescending { invStockValue(it) }

    InvSortColumn.BUYING_PRICE -> if (sortAscending) items.sortedBy { invBuyingPrice(it) }
    else items.sortedByDescending { invBuyingPrice(it) }

    InvSortColumn.SELLING_PRICE -> if (sortAscending) items.sortedBy { invSellingPrice(it) }
    else items.sortedByDescending { invSellingPrice(it) }

    InvSortColumn.TOTAL_VALUE -> if (sortAscending) items.sortedBy { invTotalValue(it) }
    else items.sortedByDescending { invTotalValue(it) }

    InvSortColumn.LAST_UPDATED -> if (sortAscending) items.sortedBy { it.lastUpdated }
    else items.sortedByDescending { it.lastUpdated }

    InvSortColumn.CREATED_AT -> if (sortAscending) items.sortedBy { it.createdAt }
    else items.sortedByDescending { it.createdAt }

    // Non-product items and products without a value yield null. sortedBy treats null as smallest,
    // so these items lead when ascending and trail when descending.
    InvSortColumn.EXPIRES_AT -> if (sortAscending) items.sortedBy { (it as? ProductDomain)?.expiresIn }
    else items.sortedByDescending { (it as? ProductDomain)?.expiresIn }

    InvSortColumn.LOT_NUMBER -> if (sortAscending) items.sortedBy { (it as? ProductDomain)?.currentLotNumber }
    else items.sortedByDescending { (it as? ProductDomain)?.currentLotNumber }
}

/**
 * Both branches resolve categoryId through the lookup. A null id, or any null result, falls back
 * to the empty string through the trailing elvis.
 */
private fun categoryBreadcrumbFor(
    item: InventoryDomain,
    categoryLookup: Map<String, FacetFlowCategoryDomain>,
    facetFlows: List<FacetFlowDomain>,
): String = when (item) {
    is ProductDomain -> item.categoryId?.let { categoryLookup.breadcrumbFor(it, facetFlows) }
    is RawMaterialDomain -> item.categoryId?.let { categoryLookup.breadcrumbFor(it, facetFlows) }
    else -> ""
} ?: ""
