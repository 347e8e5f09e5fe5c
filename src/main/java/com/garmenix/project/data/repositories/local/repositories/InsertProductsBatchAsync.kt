/*
 * Offloads the batch insert to Dispatchers.Default; the caller suspends until every chunk is
 * written or one fails, then gets that DataResult.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.utils.DataResult

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ProductLocalRepositoryImpl.insertProductsBatchAsync(products: List<ProductDomain>): DataResult<Boolean> =
    withContext(Dispatchers.Default) {
        insertProductsBatchResult(products)
    }
