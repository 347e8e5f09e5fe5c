/*
 * Produces one pair per raw material, each made by pusher.pushPendingRawMaterialResult. A chunk of
 * ten is fully awaited before the next starts, so 25 items run as 10, 10 and 5, and flatMap keeps
 * results in input order.
 */
package com.garmenix.project.data.sync.push

import com.garmenix.project.domain.models.supabase.inventory.RawMaterialDomain
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

// Pushes pending raw materials in chunks of 10, running each chunk concurrently.
internal suspend fun pushPendingRawMaterialResults(
    pusher: ProductSyncPusher,
    pending: List<RawMaterialDomain>,
): List<Pair<RawMaterialDomain, DataResult<Boolean>>> = coroutineScope {
    pending.chunked(10).flatMap { chunk ->
        chunk.map { item ->
            async {
                pusher.pushPendingRawMaterialResult(item)
            }
        }.awaitAll()
    }
}
