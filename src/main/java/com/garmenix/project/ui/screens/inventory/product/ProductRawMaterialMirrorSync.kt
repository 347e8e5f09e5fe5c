package com.garmenix.project.ui.screens.inventory.product

import com.garmenix.project.domain.models.supabase.inventory.ProductDomain

/** Mirrors products into the raw-material ledger. Implementation: [ProductRawMaterialMirrorSyncImpl]. */
interface ProductRawMaterialMirrorSync {
    /**
     * isNew picks a remote create of the mirror row when true and a remote update when false.
     */
    suspend fun sync(productItem: ProductDomain, isNew: Boolean)
}
