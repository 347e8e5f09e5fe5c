package com.garmenix.project.data.sync.push

import com.garmenix.project.Logger
import com.garmenix.project.data.sync.SyncRemoteRepositories
import com.garmenix.project.domain.utils.DataResult

private const val TAG = "RemoteCatalogIds"

class RemoteCatalogIds(private val remote: SyncRemoteRepositories) {

    /**
     * Fetches remote product ids for a given set of candidate ids.
     * Returns null if the remote query failed.
     */
    suspend fun fetchRemoteProductIds(businessId: String, candidateIds: Collection<String>): Set<String>? =
        when (val result = remote.productRemote.fetchExistingProductIds(businessId, candidateIds)) {
            is DataResult.Success -> result.data
            is DataResult.Error -> {
                Logger.logError(
                    "RemoteCatalogIds: fetchRemoteProductIds failed: ${result.message}", result.cause
                )
                // Null means the query failed. An empty set means it succeeded and none of the
                // candidate ids exist remotely.
                null
            }
        }

    /**
     * Fetches remote variant ids for a given set of candidate ids.
     * Returns null if the remote query failed.
     */
    suspend fun fetchRemoteVariantIds(businessId: String, candidateIds: Collection<String>): Set<String>? =
        when (val result = remote.productVariantsRemote.fetchExistingVariantIds(businessId, candidateIds)) {
            is DataResult.Success -> result.data
            is DataResult.Error -> {
                Logger.logError(
                    "RemoteCatalogIds: fetchRemoteVariantIds failed: ${result.message}"
                )
                // Null means the query failed, not that no candidate variants exist remotely.
                null
            }
        }
}
