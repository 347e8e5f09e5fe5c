/*
 * Pushes and fetches a business's return policy through a network data source. It converts between
 * domain and DTO forms and turns each NetworkResult into the matching DataResult, keeping the
 * error message.
 */
package com.garmenix.project.data.repositories.remote

import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.data.mapper.toDto
import com.garmenix.project.domain.models.ReturnPolicyDomain
import com.garmenix.project.domain.repositories.supabase.ReturnPolicyRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.storage.returns.ReturnPolicyNetworkDataSource

class ReturnPolicyRepositoryImpl(
    private val network: ReturnPolicyNetworkDataSource
) : ReturnPolicyRepository {

    /**
     * Any body returned by the upsert is ignored. Success only means the network call did not
     * report an error.
     */
    override suspend fun pushPolicy(policy: ReturnPolicyDomain): DataResult<Unit> =
        when (val result = network.upsertPolicy(policy.toDto())) {
            is NetworkResult.Success -> DataResult.Success(Unit)
            is NetworkResult.Error   -> DataResult.Error(result.message)
        }

    /**
     * A null response maps to Success(null), so a business with no stored policy is not reported
     * as an error.
     */
    override suspend fun fetchPolicy(businessId: String): DataResult<ReturnPolicyDomain?> =
        when (val result = network.fetchPolicy(businessId)) {
            is NetworkResult.Success -> DataResult.Success(result.data?.toDomain())
            is NetworkResult.Error   -> DataResult.Error(result.message)
        }
}
