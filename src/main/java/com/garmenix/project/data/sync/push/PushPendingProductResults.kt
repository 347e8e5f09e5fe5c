/*
 * Pushes every pending product through pushPendingProductImage and collects each product paired
 * with its result, in input order.
 */
package com.garmenix.project.data.sync.push

import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

internal suspend fun ProductSyncPusher.pushPendingProductResults(
    pending: List<ProductDomain>,
    syncUserId: String
): List<Pair<ProductDomain, DataResult<ProductDomain>>> {
    return coroutineScope {
        // Results are appended after each chunk's awaitAll, which keeps input order; for example,
        // 23 products run as 10, 10, then 3 concurrent pushes.
        val pushResults = mutableListOf<Pair<ProductDomain, DataResult<ProductDomain>>>()
        // Push in batches of 10 concurrent requests.
        pending.chunked(10).forEach { chunk ->
            pushResults += chunk.map { product ->
                async {
                    pushPendingProductImage(product, syncUserId)
                }
            }.awaitAll()
        }
        pushResults
    }
}
