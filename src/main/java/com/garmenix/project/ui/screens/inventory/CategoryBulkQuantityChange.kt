/*
 * Holds one inventory item together with the new quantity and price values proposed for it in a
 * category bulk change. Every new value is optional and defaults to null.
 */
package com.garmenix.project.ui.screens.inventory

import com.garmenix.project.domain.models.supabase.inventory.InventoryDomain

data class CategoryBulkQuantityChange(
    val item: InventoryDomain,
    val newQuantity: Double? = null,
    val newBuyingPrice: Double? = null,
    val newSellingPrice: Double? = null,
    val newCost: Double? = null,
    val newWholesalePrice: Double? = null,
    val newResellerPrice: Double? = null
)
