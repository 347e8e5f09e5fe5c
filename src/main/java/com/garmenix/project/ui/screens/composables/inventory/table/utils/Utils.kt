/*
 * Derives table figures and labels from inventory items. Products and raw materials are mapped
 * onto shared stock, price and value figures, and any other kind gets zero or false. Category
 * helpers walk an id-to-category map upward through parent ids to build breadcrumbs and depths,
 * and flatten nested trees. Variant helpers label variants, order them and turn one into a
 * standalone product copy. isLowStock builds on isOutOfStock and invStockValue, so changes to
 * those shift its result.
 */
package com.garmenix.project.ui.screens.composables.inventory.table.utils

import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import com.garmenix.project.domain.models.supabase.inventory.InventoryDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductVariantDomain
import com.garmenix.project.domain.models.supabase.inventory.RawMaterialDomain
import com.garmenix.project.domain.models.supabase.inventory.VariantAttributeTypeDomain

fun invStockValue(item: InventoryDomain): Double =
    when (item) {
        is ProductDomain     -> item.currentStock
        is RawMaterialDomain -> item.quantity
        else                 -> 0.0
    }

fun invBuyingPrice(item: InventoryDomain): Double =
    when (item) {
        is ProductDomain     -> item.buyingPrice
        is RawMaterialDomain -> item.cost
        else                 -> 0.0
    }

fun invSellingPrice(item: InventoryDomain): Double =
    when (item) {
        is ProductDomain -> item.sellingPrice
        else             -> 0.0
    }

/**
 * The result equals stock times buying price, for example 4 × 2.5 = 10.0.
 */
fun invTotalValue(item: InventoryDomain): Double =
    when (item) {
        is ProductDomain     -> item.currentStock * item.buyingPrice
        is RawMaterialDomain -> item.quantity * item.cost
        else                 -> 0.0
    }
/**
 * Services are never out of stock, whatever their stock count.
 */
fun isOutOfStock(item: InventoryDomain): Boolean =
    when (item) {

        is ProductDomain ->
            !item.isService && item.currentStock <= 0

        is RawMaterialDomain ->
            item.quantity <= 0

        else -> false
    }
/**
 * Out-of-stock items and services are excluded, so an item never carries both stock flags.
 */
fun isLowStock(item: InventoryDomain): Boolean =
    when {

        item is ProductDomain && item.isService -> false

        isOutOfStock(item) -> false

        else -> {
            // Product reorder levels are text, and an unparsable one becomes 0.0, which turns the
            // flag off. For example, with level "5", stock 3 gives true, while stock 0 counts as
            // out of stock instead.
            val threshold = when (item) {
                is ProductDomain ->
                    item.reorderLevel.toDoubleOrNull() ?: 0.0

                is RawMaterialDomain ->
                    item.reorderPoint

                else -> 0.0
            }

            threshold > 0 && invStockValue(item) <= threshold
        }
    }
/**
 * Names are prepended while walking toward the root, so Shirts with parent Tops gives "Tops >
 * Shirts". An id that is not a category falls back to a facet flow with that id, or "—" if none
 * matches.
 */
fun Map<String, FacetFlowCategoryDomain>.breadcrumbFor(
    categoryId: String,
    facetFlows: List<FacetFlowDomain> = emptyList()
): String {
    val parts = mutableListOf<String>()
    var current = this[categoryId]

    while (current != null) {
        parts.add(0, current.categoryName)
        current = current.parentCategoryId?.let { this[it] }
    }

    return if (parts.isEmpty()) {
        facetFlows.find { it.flowId == categoryId }?.name ?: "—"
    } else {
        parts.joinToString(" > ")
    }
}
/**
 * A root counts 0 and its child 1. A parent id missing from the map still counts one level, then
 * the walk stops.
 */
fun Map<String, FacetFlowCategoryDomain>.depthFor(categoryId: String): Int {
    var d = 0; var cur = this[categoryId]
    while (cur?.parentCategoryId != null) { d++; cur = this[cur.parentCategoryId] }
    return d
}
/**
 * The order is depth-first, with each category placed before its descendants.
 */
fun flattenCategories(categories: List<FacetFlowCategoryDomain>): List<FacetFlowCategoryDomain> =
    categories.flatMap { listOf(it) + flattenCategories(it.children) }

/**
 * The result joins attribute values, such as "Red / M".
 */
fun ProductVariantDomain.variantLabel(): String =
    attributes.values.joinToString(" / ").ifBlank { "Variant" }

/** Sorts variants by attribute type selector order, then by each value's position in its type's values. */
fun List<ProductVariantDomain>.sortedByAttributeOrder(
    attributeTypes: List<VariantAttributeTypeDomain>
): List<ProductVariantDomain> {
    // The same list is returned unchanged.
    if (attributeTypes.isEmpty() || isEmpty()) return this
    val typesInOrder = attributeTypes.sortedBy { it.selectorOrder }

    fun sortKey(v: ProductVariantDomain): List<Int> = typesInOrder.map { type ->
        val raw = v.attributes[type.name]
        val idx = type.values.indexOf(raw)
        // Unknown or missing values sort after every listed value.
        if (idx < 0) Int.MAX_VALUE else idx
    }

    return sortedWith(Comparator { a, b ->
        val ka = sortKey(a)
        val kb = sortKey(b)
        // Keys compare position by position, and equal keys keep their original order.
        ka.zip(kb).firstOrNull { it.first != it.second }?.let { it.first.compareTo(it.second) } ?: 0
    })
}

/**
 * `id` on the right side is the parent's id. Null variant prices fall back to the parent's prices.
 */
fun ProductDomain.variantAsProduct(variant: ProductVariantDomain) = copy(
    name = variant.variantLabel(),
    id = variant.id,
    currentStock = variant.currentStock,
    buyingPrice = variant.buyingPrice ?: buyingPrice,
    sellingPrice = variant.sellingPrice ?: sellingPrice,
    resellerPrice = variant.resellerPrice ?: resellerPrice,
    wholesalePrice = variant.wholesalePrice ?: wholesalePrice,
    categoryId = categoryId,
    hasVariants = false,
    variants = emptyList(),
    variantParentId = id,
    variantAttributes = variant.attributes
)
