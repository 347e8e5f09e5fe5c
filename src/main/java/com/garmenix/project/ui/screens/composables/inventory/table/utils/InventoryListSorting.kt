package com.garmenix.project.ui.screens.composables.inventory.table.utils

import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import com.garmenix.project.domain.models.supabase.inventory.InventoryDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.RawMaterialDomain

// ═══════════════════════════════════════════════════════════════════════════════
// SHARED SORT + FILTER LABEL CONSTANTS
// ═══════════════════════════════════════════════════════════════════════════════

/** All sort option keys. */
val SORT_OPTIONS = listOf(
    "RECENTLY_UPDATED_DESC",
    "RECENTLY_UPDATED_ASC",
    "CREATED_DESC",
    "CREATED_ASC",
    "NAME_ASC",
    "NAME_DESC",
    "STOCK_DESC",
    "STOCK_ASC",
    "SELLING_PRICE_DESC",
    "SELLING_PRICE_ASC"
)

/** Human-readable labels for each sort key. */
val SORT_LABELS = mapOf(
    // keys without a direction
    "RECENTLY_UPDATED" to "Latest updated",
    "NAME" to "Name A–Z",
    "STOCK" to "Stock high–low",
    "SELLING_PRICE" to "Price high–low",
    // keys with an explicit direction
    "RECENTLY_UPDATED_DESC" to "Latest updated",
    "RECENTLY_UPDATED_ASC" to "Oldest updated",
    "CREATED_DESC" to "Newest created",
    "CREATED_ASC" to "Oldest created",
    "NAME_ASC" to "Name A–Z",
    "NAME_DESC" to "Name Z–A",
    "STOCK_DESC" to "Stock high–low",
    "STOCK_ASC" to "Stock low–high",
    "SELLING_PRICE_DESC" to "Price high–low",
    "SELLING_PRICE_ASC" to "Price low–high"
)

/** Display labels for the stock availability filter section. */
val STOCK_FILTER_LABELS = mapOf(
    "ALL" to "All stock",
    "IN_STOCK" to "In stock",
    "LOW_STOCK" to "Low stock",
    "OUT_OF_STOCK" to "Out of stock"
)

/**
 * Returns the categoryId for a product or raw material, or null for any other
 * inventory item.
 */
fun itemCategoryId(item: InventoryDomain): String? = when (item) {
    is ProductDomain -> item.categoryId
    is RawMaterialDomain -> item.categoryId
    else -> null
}

/**
 * Groups items by their **resolved** category breadcrumb label.
 * Items sharing the same breadcrumb are merged into one group. Items without a
 * category ID, or whose breadcrumb resolves to "—", fall into the
 * "Uncategorized" bucket (sorted last).
 */
fun List<InventoryDomain>.groupedByCategory(
    categoryLookup: Map<String, FacetFlowCategoryDomain>,
    facetFlows: List<FacetFlowDomain>
): List<Pair<String, List<InventoryDomain>>> {
    // Groups are keyed by breadcrumb text, not category ID, so two IDs that resolve to the same
    // breadcrumb share one group. An empty list yields an empty result.
    val groups = mutableMapOf<String, MutableList<InventoryDomain>>()
    for (item in this) {
        // A null category ID skips the lookup. A breadcrumb of "—" is treated the same as no
        // category.
        val breadcrumb = itemCategoryId(item)
            ?.let { categoryLookup.breadcrumbFor(it, facetFlows) }
            ?.takeIf { it != "—" }
        val key = breadcrumb ?: "Uncategorized"
        // Items are appended in input order, so any earlier sortedBySortOption order survives
        // inside each group. For example, items sorted A, B, C where A and C share a breadcrumb
        // give that group [A, C].
        groups.getOrPut(key) { mutableListOf() }.add(item)
    }
    // Uncategorized sorts last
    return groups.entries
        .sortedBy { if (it.key == "Uncategorized") "\uFFFF" else it.key }
        .map { it.key to it.value }
}

/**
 * Sorts a list of inventory items according to the selected sort key.
 */
fun List<InventoryDomain>.sortedBySortOption(option: String): List<InventoryDomain> = when (option) {
    "RECENTLY_UPDATED" -> sortedByDescending { it.lastUpdated }
    "RECENTLY_UPDATED_ASC" -> sortedBy { it.lastUpdated }
    "RECENTLY_UPDATED_DESC" -> sortedByDescending { it.lastUpdated }
    "CREATED_DESC" -> sortedByDescending { it.createdAt }
    "CREATED_ASC" -> sortedBy { it.createdAt }
    "NAME" -> sortedBy { it.name.lowercase() }
    "NAME_ASC" -> sortedBy { it.name.lowercase() }
    "NAME_DESC" -> sortedByDescending { it.name.lowercase() }
    "STOCK" -> sortedByDescending { invStockValue(it) }
    "STOCK_DESC" -> sortedByDescending { invStockValue(it) }
    "STOCK_ASC" -> sortedBy { invStockValue(it) }
    "SELLING_PRICE" -> sortedByDescending { invSellingPrice(it) }
    "SELLING_PRICE_DESC" -> sortedByDescending { invSellingPrice(it) }
    "SELLING_PRICE_ASC" -> sortedBy { invSellingPrice(it) }
    else -> sortedByDescending { it.lastUpdated }
}
