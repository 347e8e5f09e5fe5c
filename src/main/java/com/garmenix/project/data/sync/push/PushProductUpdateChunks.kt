/*
 * Runs update pushes in parallel groups and returns every update paired with its result, keeping
 * the order of the original list.
 */
package com.garmenix.project.data.sync.push

import com.garmenix.project.domain.models.supabase.inventory.ProductUpdateDomain
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

// Pushes updates concurrently, at most 10 at a time, one chunk after another.
internal suspend fun pushProductUpdateChunks(
    pendingToPush: List<ProductUpdateDomain>,
    pusher: ProductSyncPusher
): List<Pair<ProductUpdateDomain, DataResult<ProductUpdateDomain>>> = coroutineScope {
    // For 12 updates, 10 run together and then 2 run. flatMap joins the chunk results so the
    // output order matches the input. An empty list returns an empty list.
    pendingToPush.chunked(10).flatMap { chunk ->
        chunk.map { update ->
            async { pushProductUpdate(update, pusher) }
        }.awaitAll()
    }
}
