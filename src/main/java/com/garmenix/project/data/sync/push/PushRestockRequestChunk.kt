/*
 * Pushes every restock request in a chunk at once, running one async child per request in the
 * receiver scope, and waits for all of them. awaitAll keeps the input order, so each result pair
 * lines up with its request in the chunk. If any child throws, awaitAll rethrows and the scope
 * cancels the other children.
 */
package com.garmenix.project.data.sync.push

import com.garmenix.project.domain.models.RestockRequestDomain
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal suspend fun CoroutineScope.pushRestockRequestChunk(
    chunk: List<RestockRequestDomain>,
    existingRemoteRequests: Map<String, RestockRequestDomain>,
    pusher: SupplySyncPusher,
    remoteVariantIds: Set<String>?,
    remoteProductIds: Set<String>?
): List<Pair<RestockRequestDomain, DataResult<RestockRequestDomain>>> {
    return chunk
        .map { request ->
            async {
                pushRestockRequest(
                    request = request,
                    existingRemoteRequests = existingRemoteRequests,
                    pusher = pusher,
                    remoteVariantIds = remoteVariantIds,
                    remoteProductIds = remoteProductIds
                )
            }
        }
        .awaitAll()
}
