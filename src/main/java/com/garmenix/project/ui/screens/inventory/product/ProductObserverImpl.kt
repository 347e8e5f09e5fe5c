/*
 * Streams one business's products from the local repository: a one-off snapshot read first, then
 * the repository's live observation. A failed or empty snapshot only skips the first emission and
 * never stops the stream.
 */
package com.garmenix.project.ui.screens.inventory.product

import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.repositories.sqldelight.ProductLocalRepository
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

/**
 * Implementation of [ProductObserver].
 */
class ProductObserverImpl(
    private val productLocal: ProductLocalRepository,
) : ProductObserver {

    /**
     * The flow builder is cold, so each collector repeats the snapshot read and subscribes anew.
     */
    override fun observe(businessId: String): Flow<List<ProductDomain>> =
        flow {
            // Any non-Success result counts as an empty list.
            val initialItems =
                when (val result = productLocal.getProductsByBusinessId(businessId)) {
                    is DataResult.Success -> result.data
                    else -> emptyList()
                }
            // An empty snapshot is not emitted, so any empty list a collector sees comes from the
            // live observation.
            if (initialItems.isNotEmpty()) {
                emit(initialItems)
            }
            // This keeps collecting for as long as the repository flow emits.
            emitAll(productLocal.observeProductsByBusinessId(businessId))
        }
}
