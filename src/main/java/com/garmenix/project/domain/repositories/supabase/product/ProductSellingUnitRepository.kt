/*
 * Declares pushing one selling unit and fetching a business's selling units since a given instant.
 */
package com.garmenix.project.domain.repositories.supabase.product

import com.garmenix.project.domain.models.supabase.inventory.ProductSellingUnitDomain
import com.garmenix.project.domain.utils.DataResult
import kotlin.time.Instant

interface ProductSellingUnitRepository {
    suspend fun push(unit: ProductSellingUnitDomain): DataResult<Unit>
    /**
     * since is non-null with no default, so every fetch must supply a cutoff.
     */
    suspend fun fetch(businessId: String, since: Instant): DataResult<List<ProductSellingUnitDomain>>
}
