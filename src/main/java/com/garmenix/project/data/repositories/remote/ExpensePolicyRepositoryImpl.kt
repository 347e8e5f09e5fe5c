/*
 * Adapts the expense-policy network data source to the domain repository contract. Each call maps
 * domain models to DTOs or back and turns a NetworkResult into a DataResult, keeping only the
 * error message on failure.
 */
package com.garmenix.project.data.repositories.remote

import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.data.mapper.toDto
import com.garmenix.project.domain.models.supabase.ExpensePolicyDomain
import com.garmenix.project.domain.repositories.supabase.ExpensePolicyRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.storage.expense.ExpensePolicyNetworkDataSource

class ExpensePolicyRepositoryImpl(
    private val network: ExpensePolicyNetworkDataSource
) : ExpensePolicyRepository {

    override suspend fun pushPolicy(policy: ExpensePolicyDomain): DataResult<Unit> = when (val r = network.upsertPolicy(policy.toDto())) {
        is NetworkResult.Success -> DataResult.Success(Unit)
        is NetworkResult.Error -> DataResult.Error(r.message)
    }

    /**
     * A successful fetch with no stored policy gives Success(null) rather than an error, so
     * callers must treat null as "no policy" for that business.
     */
    override suspend fun fetchPolicy(businessId: String): DataResult<ExpensePolicyDomain?> = when (val r = network.fetchPolicy(businessId)) {
        is NetworkResult.Success -> DataResult.Success(r.data?.toDomain())
        is NetworkResult.Error -> DataResult.Error(r.message)
    }
}
