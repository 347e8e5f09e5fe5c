/*
 * Upserts pending product variants to the remote store and pairs each variant with its Boolean
 * result, in input order.
 */
package com.garmenix.project.data.sync.push

import com.garmenix.project.domain.models.supabase.inventory.ProductVariantDomain
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

internal suspend fun ProductSyncPusher.pushPendingProductVariantResults(
    pendingToPush: List<ProductVariantDomain>
): List<Pair<ProductVariantDomain, DataResult<Boolean>>> {
    return coroutineScope {
        // Each chunk is fully awaited before the next one starts, so at most 10 upserts run at
        // once, and an exception from any upsert cancels the whole scope.
        val pushResults = mutableListOf<Pair<ProductVariantDomain, DataResult<Boolean>>>()
        // Push in batches of 10 concurrent requests.
        pendingToPush.chunked(10).forEach { chunk ->
            pushResults += chunk.map { variant ->
                async { variant to productVariantsRemote.upsertProductVariant(variant) }
            }.awaitAll()
        }
        pushResults
    }
}
