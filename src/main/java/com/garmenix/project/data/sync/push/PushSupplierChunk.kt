/*
 * Pushes a chunk of suppliers at once, running one async child of the receiver scope per supplier,
 * and returns the outcome pairs in chunk order once all have finished. An exception thrown by any
 * child fails the whole chunk through awaitAll.
 */
package com.garmenix.project.data.sync.push

import com.garmenix.project.business.supermarket.domain.SupplierDomain
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal suspend fun CoroutineScope.pushSupplierChunk(
    chunk: List<SupplierDomain>,
    existingRemoteSuppliers: Map<String, SupplierDomain>,
    pusher: SupplySyncPusher
): List<Pair<SupplierDomain, DataResult<Boolean>>> {
    return chunk
        .map { supplier ->
            async {
                pushSupplier(
                    supplier = supplier,
                    existingRemoteSuppliers = existingRemoteSuppliers,
                    pusher = pusher
                )
            }
        }
        .awaitAll()
}
