/*
 * Pairs each variant attribute type with its upsert result so recordResults can match outcomes to
 * ids. Chunks of ten are awaited one after another, and flatMap returns the results in input
 * order.
 */
package com.garmenix.project.data.sync.push

import com.garmenix.project.domain.models.supabase.inventory.VariantAttributeTypeDomain
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

// Upserts pending variant attribute types in chunks of 10, running each chunk concurrently.
internal suspend fun pushPendingVariantAttributeTypeResults(
    pusher: ProductSyncPusher,
    pending: List<VariantAttributeTypeDomain>,
): List<Pair<VariantAttributeTypeDomain, DataResult<Boolean>>> = coroutineScope {
    pending.chunked(10).flatMap { chunk ->
        chunk.map { item ->
            async {
                item to pusher.productVariantsRemote.upsertVariantAttributeType(item)
            }
        }.awaitAll()
    }
}
