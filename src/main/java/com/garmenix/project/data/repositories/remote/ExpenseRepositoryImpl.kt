package com.garmenix.project.data.repositories.remote

import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.data.mapper.toDto
import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.domain.repositories.supabase.ExpenseRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.storage.expense.ExpenseStorage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Remote implementation of ExpenseRepository over ExpenseStorage: DTOs become domain models and
 * NetworkResult becomes DataResult, keeping only the error message.
 */
class ExpenseRepositoryImpl(
    private val storage: ExpenseStorage
) : ExpenseRepository {

    override suspend fun create(item: ExpenseDomain, imageBytes: ByteArray?): DataResult<ExpenseDomain?> =
        when (val result = storage.create(item.toDto(), imageBytes)) {
            is NetworkResult.Success -> DataResult.Success(result.data.toDomain())
            is NetworkResult.Error -> DataResult.Error(result.message)
        }

    override suspend fun get(businessId: String, expenseId: String): DataResult<ExpenseDomain?> =
        when (val result = storage.get(businessId, expenseId)) {
            is NetworkResult.Success -> DataResult.Success(result.data?.toDomain())
            is NetworkResult.Error -> DataResult.Error(result.message)
        }

    override suspend fun fetch(businessId: String): DataResult<Flow<List<ExpenseDomain>>> =
        when (val result = storage.fetch(businessId)) {
            is NetworkResult.Success -> DataResult.Success(result.data.map { list -> list.map { it.toDomain() } })
            is NetworkResult.Error -> DataResult.Error(result.message)
        }

    override suspend fun update(item: ExpenseDomain): DataResult<Boolean> =
        when (val result = storage.update(item.toDto())) {
            is NetworkResult.Success -> DataResult.Success(result.data)
            is NetworkResult.Error -> DataResult.Error(result.message)
        }

    override suspend fun delete(id: String, businessId: String): DataResult<Boolean> =
        when (val result = storage.delete(id, businessId)) {
            is NetworkResult.Success -> DataResult.Success(result.data)
            is NetworkResult.Error -> DataResult.Error(result.message)
        }

    override fun observe(id: String, businessId: String): Flow<ExpenseDomain?> =
        storage.observe(id, businessId).map { dto -> dto?.toDomain() }
}
