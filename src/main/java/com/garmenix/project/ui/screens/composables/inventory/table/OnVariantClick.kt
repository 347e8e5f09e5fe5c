/*
 * Adapts an item-click callback so that every invocation forwards the one captured variant
 * product.
 */
package com.garmenix.project.ui.screens.composables.inventory.table

import com.garmenix.project.domain.models.supabase.inventory.InventoryDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain

private class OnVariantClick(
    private val onItemClick: (InventoryDomain) -> Unit,
    private val variantProduct: ProductDomain
) : (InventoryDomain) -> Unit {
    /**
     * The argument is never read.
     */
    override fun invoke(it: InventoryDomain) {
        onItemClick(variantProduct)
    }
}
