/*
 * Declares the network operations for product selling units: upserting a single unit, and fetching
 * a business's units with an optional since instant, both returning NetworkResult.
 */
package com.garmenix.project.sources.remote.supabase.storage.product

import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.models.inventory.ProductSellingUnitDto
import kotlin.time.Instant

interface ProductSellingUnitNetworkDataSource {
    suspend fun upsert(unit: ProductSellingUnitDto): NetworkResult<Unit>
    suspend fun fetch(businessId: String, since: Instant?): NetworkResult<List<ProductSellingUnitDto>>
}
