/*
 * Wraps the sync cursor network data source for the domain layer, turning each NetworkResult into
 * a DataResult with the same payload or only the error message. It keeps no state, so the two
 * calls are independent.
 */
package com.garmenix.project.data.repositories.remote

import com.garmenix.project.domain.repositories.supabase.SyncChangeRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.sync.SyncCursorNetworkDataSource
import kotlin.time.Instant

class SyncChangeRepositoryImpl(
    private val network: SyncCursorNetworkDataSource
) : SyncChangeRepository {

    /**
     * The Instant comes from the network source rather than the local clock, and Success returns
     * it unchanged.
     */
    override suspend fun fetchServerNow(): DataResult<Instant> {
        val params = network.fetchServerNow()
        return when (params) {
            is NetworkResult.Success -> DataResult.Success(params.data)
            is NetworkResult.Error -> DataResult.Error(params.message)
        }
    }

    /**
     * The table, businessId and since arguments are forwarded unchanged, and the Boolean answer is
     * returned as is on Success.
     */
    override suspend fun hasChangesSince(
        table: String,
        businessId: String,
        since: Instant
    ): DataResult<Boolean> {
        val params = network.hasChangesSince(table, businessId, since)
        return when (params) {
            is NetworkResult.Success -> DataResult.Success(params.data)
            is NetworkResult.Error -> DataResult.Error(params.message)
        }
    }
}
