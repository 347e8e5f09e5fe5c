/*
 * Wraps an item-click callback so that any click hands the callback the variant product captured
 * at construction.
 */
package com.garmenix.project.ui.screens.composables.inventory.table

import com.garmenix.project.domain.models.supabase.inventory.InventoryDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain

private class OnItemClickWithVariant(
    private val onItemClick: (InventoryDomain) -> Unit,
    private val variantProduct: ProductDomain
) : (InventoryDomain) -> Unit {
    /**
     * The clicked item passed in is ignored.
     */
    override fun invoke(it: InventoryDomain) {
        onItemClick(variantProduct)
    }
}
