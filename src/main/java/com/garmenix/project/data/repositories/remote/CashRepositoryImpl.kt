/*
 * Wraps cash storage calls for counts and movements behind the domain repository, mapping domain
 * objects to DTOs for upserts and fetched DTO lists back to domain objects. Each call's network
 * result is converted by one private extension, so an error keeps only its message.
 */
package com.garmenix.project.data.repositories.remote

import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.data.mapper.toDto
import com.garmenix.project.domain.models.CashCountDomain
import com.garmenix.project.domain.models.CashMovementDomain
import com.garmenix.project.domain.repositories.supabase.CashRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.storage.cash.CashStorage

/**
 * Adapter d'[CashRepository] sur [CashStorage].
 */
class CashRepositoryImpl(
    private val storage: CashStorage,
) : CashRepository {

    /**
     * The empty lambda drops whatever the upsert returns, so success becomes Success(Unit).
     */
    override suspend fun pushCount(count: CashCountDomain): DataResult<Unit> =
        storage.upsertCount(count.toDto()).toDataResult { }

    override suspend fun pushMovement(movement: CashMovementDomain): DataResult<Unit> =
        storage.upsertMovement(movement.toDto()).toDataResult { }

    override suspend fun fetchCounts(businessId: String): DataResult<List<CashCountDomain>> =
        storage.fetchCounts(businessId).toDataResult { list -> list.map { it.toDomain() } }

    override suspend fun fetchMovements(businessId: String): DataResult<List<CashMovementDomain>> =
        storage.fetchMovements(businessId).toDataResult { list -> list.map { it.toDomain() } }

    /**
     * map runs only on Success; an Error passes on just its message, and map is never called.
     */
    private fun <T, R> NetworkResult<T>.toDataResult(map: (T) -> R): DataResult<R> = when (this) {
        is NetworkResult.Success -> DataResult.Success(map(data))
        is NetworkResult.Error -> DataResult.Error(message)
    }
}
