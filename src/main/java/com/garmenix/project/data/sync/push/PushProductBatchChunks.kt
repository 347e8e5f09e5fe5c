/*
 * Runs batch pushes in parallel groups and returns each batch paired with its outcome, in the same
 * order as the input list.
 */
package com.garmenix.project.data.sync.push

import com.garmenix.project.domain.models.supabase.inventory.ProductBatchDomain
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

// Pushes batches concurrently, at most 10 at a time, one chunk after another.
internal suspend fun pushProductBatchChunks(
    pendingToPush: List<ProductBatchDomain>,
    pusher: ProductSyncPusher
): List<Pair<ProductBatchDomain, DataResult<Boolean>>> = coroutineScope {
    // A chunk must finish before the next one starts, so 25 batches run as 10, then 10, then 5. An
    // exception thrown by any push cancels the whole scope.
    pendingToPush.chunked(10).flatMap { chunk ->
        chunk.map { batch ->
            async { pushProductBatch(batch, pusher) }
        }.awaitAll()
    }
}
