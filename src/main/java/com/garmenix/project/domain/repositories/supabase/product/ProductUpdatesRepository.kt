/*
 * Declares creating a product update record and reading update records as Flows wrapped in
 * DataResult. Records can be read for a whole business with an optional since cutoff, or for one
 * product.
 */
package com.garmenix.project.domain.repositories.supabase.product

import com.garmenix.project.domain.models.supabase.inventory.ProductUpdateDomain
import com.garmenix.project.domain.utils.DataResult
import kotlin.time.Instant
import kotlinx.coroutines.flow.Flow

interface ProductUpdatesRepository {
    /**
     * Returns a ProductUpdateDomain inside DataResult rather than a success flag.
     */
    suspend fun createProductUpdate(productUpdateDomain: ProductUpdateDomain): DataResult<ProductUpdateDomain>

    suspend fun fetchAllProductUpdates(businessId: String, since: Instant? = null): DataResult<Flow<List<ProductUpdateDomain>>>

    suspend fun fetchProductItemUpdates(businessId: String, productId: String): DataResult<Flow<List<ProductUpdateDomain>>>
}
