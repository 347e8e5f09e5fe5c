package com.garmenix.project.ui.screens.inventory.product

import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import kotlinx.coroutines.flow.Flow

/**
 * Local observation of products. Implementation: [ProductObserverImpl].
 */
interface ProductObserver {
    /**
     * Cache-first read: emits the current local snapshot when present, then local row
     * changes.
     */
    fun observe(businessId: String) : Flow<List<ProductDomain>>
}
