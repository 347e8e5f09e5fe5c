package com.garmenix.project.ui.utils

import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import com.garmenix.project.domain.models.supabase.FacetType
import com.garmenix.project.domain.models.supabase.inventory.InventoryType

/**
 * Utils para a lógica de categorização.
 * Mapeia tipos de inventário para tipos de facet e filtra facets por tipo.
 */

fun List<FacetFlowDomain>.filterByType(facetType: FacetType): List<FacetFlowDomain> {
    // Keeps the original order; returns an empty list when nothing matches.
    return this.filter { it.facetType == facetType }
}
fun getFactTypeForInventoryType(inventoryType: InventoryType): FacetType {
    // This when has no else branch, so a new InventoryType will not compile until it is mapped
    // here.
    return when (inventoryType) {
        // Services share the PRODUCT facets with product items.
        InventoryType.PRODUCT_ITEM, InventoryType.SERVICE  -> FacetType.PRODUCT
        InventoryType.RAW_MATERIAL -> FacetType.RAW_MATERIAL
        InventoryType.EXPENSE -> FacetType.EXPENSE
    }
}
