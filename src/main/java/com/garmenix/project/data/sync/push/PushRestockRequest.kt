/*
 * Sends one restock request to the remote store after dropping lines whose product or variant id
 * is missing from the remote id sets. A request whose id is already in the remote map is updated;
 * otherwise it is created. The filtered request comes back paired with the outcome, so the caller
 * can compare it with the local original.
 */
package com.garmenix.project.data.sync.push

import com.garmenix.project.Logger
import com.garmenix.project.domain.models.RestockRequestDomain
import com.garmenix.project.domain.utils.DataResult

internal suspend fun pushRestockRequest(
    request: RestockRequestDomain,
    existingRemoteRequests: Map<String, RestockRequestDomain>,
    pusher: SupplySyncPusher,
    remoteVariantIds: Set<String>?,
    remoteProductIds: Set<String>?
): Pair<RestockRequestDomain, DataResult<RestockRequestDomain>> {
    // Keep only lines whose product (or variant) is already known remotely
    val validLines = request.items.filter { line ->
        val remoteIds = if (line.isVariant) remoteVariantIds else remoteProductIds
        // A null id set keeps every line of that kind. A line with a null productId is always
        // kept.
        line.productId == null || remoteIds == null || remoteIds.contains(line.productId)
    }

    if (validLines.size != request.items.size) {
        Logger.log(
            "SupplySyncPusher: pushPendingRestockRequests skipping ${request.items.size - validLines.size} lines on " +
                    "request=${request.id} because their product isn't remote yet",
            "SupplySyncPusher"
        )
    }

    val syncRequest = request.copy(items = validLines)
    val result = if (existingRemoteRequests.containsKey(syncRequest.id)) {
        // On a successful update the result carries the filtered request that was sent, not a
        // remote reply, so both branches return a request.
        when (val updateRes = pusher.restockRequestRemote.updateRestockRequest(syncRequest)) {
            is DataResult.Success -> DataResult.Success(syncRequest)
            is DataResult.Error -> updateRes
        }
    } else {
        pusher.restockRequestRemote.createRestockRequest(syncRequest)
    }
    return syncRequest to result
}
