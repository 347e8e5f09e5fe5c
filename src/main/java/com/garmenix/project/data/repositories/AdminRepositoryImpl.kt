/*
 * Adapts the admin network data source to the domain repository. Each call forwards to the source,
 * maps a NetworkResult.Success payload to its domain model and turns NetworkResult.Error into
 * DataResult.Error with the same message. Only getStats also records its result in a shared
 * StateFlow, so latestStats shows the last stats fetched through this instance.
 */
package com.garmenix.project.data.repositories

import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.data.mapper.toDto
import com.garmenix.project.domain.models.admin.AdminFeatureUsageDomain
import com.garmenix.project.domain.models.admin.AdminStatsDomain
import com.garmenix.project.domain.models.admin.NudgeSendRequest
import com.garmenix.project.domain.models.admin.NudgeSendResultDomain
import com.garmenix.project.domain.repositories.AdminRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.remote.admin.AdminNetworkDataSource
import com.garmenix.project.sources.remote.models.NetworkResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class AdminRepositoryImpl(
    private val adminNetworkDataSource: AdminNetworkDataSource
) : AdminRepository {

    /**
     * Stays null until the first successful getStats; a failed fetch leaves the previous value in
     * place instead of clearing it.
     */
    private val stats = MutableStateFlow<AdminStatsDomain?>(null)

    override val latestStats = stats.asStateFlow()

    /**
     * Passed straight through from the data source, so subscribers see its signals unchanged.
     */
    override val growthChanges: Flow<Unit> = adminNetworkDataSource.growthSignals

    override suspend fun isPlatformAdmin(): Boolean = adminNetworkDataSource.isPlatformAdmin()

    override suspend fun getStats(): DataResult<AdminStatsDomain> =
        when (val result = adminNetworkDataSource.fetchStats()) {
            is NetworkResult.Success -> {
                val domain = result.data.toDomain()
                stats.value = domain
                DataResult.Success(domain)
            }
            is NetworkResult.Error -> DataResult.Error(result.message)
        }

    /**
     * These results are not cached; each call fetches again for the given number of days.
     */
    override suspend fun getFeatureUsage(days: Int): DataResult<AdminFeatureUsageDomain> =
        when (val result = adminNetworkDataSource.fetchFeatureUsage(days)) {
            is NetworkResult.Success -> DataResult.Success(result.data.toDomain())
            is NetworkResult.Error -> DataResult.Error(result.message)
        }

    override suspend fun sendNudge(request: NudgeSendRequest): DataResult<NudgeSendResultDomain> =
        when (val result = adminNetworkDataSource.sendNudge(request.toDto())) {
            is NetworkResult.Success -> DataResult.Success(result.data.toDomain())
            is NetworkResult.Error -> DataResult.Error(result.message)
        }
}
