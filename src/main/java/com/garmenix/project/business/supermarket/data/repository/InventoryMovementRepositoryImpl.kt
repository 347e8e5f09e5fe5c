/*
 * Exposes inventory movement queries and recording to the domain layer by forwarding each call and
 * its arguments unchanged to the injected storage, returning its Result as is. Nothing is cached,
 * checked or shared between calls, so failures and empty lists come straight from the storage.
 */
package com.garmenix.project.business.supermarket.data.repository

import com.garmenix.project.business.supermarket.data.storage.InventoryMovementStorage
import com.garmenix.project.business.supermarket.domain.InventoryMovementDomain
import com.garmenix.project.business.supermarket.domain.MovementType
import com.garmenix.project.business.supermarket.domain.repository.InventoryMovementRepository

/**
 * Implementation of [InventoryMovementRepository] that delegates to an [InventoryMovementStorage].
 */
class InventoryMovementRepositoryImpl(
    private val storage: InventoryMovementStorage
) : InventoryMovementRepository {

    /**
     * Results are scoped by business ID; any ordering comes from the storage.
     */
    override suspend fun getAllMovements(businessId: String): Result<List<InventoryMovementDomain>> {
        return storage.getAllMovements(businessId)
    }

    override suspend fun getMovementsByProduct(productId: String): Result<List<InventoryMovementDomain>> {
        return storage.getMovementsByProduct(productId)
    }

    override suspend fun getMovementsByType(businessId: String, type: MovementType): Result<List<InventoryMovementDomain>> {
        return storage.getMovementsByType(businessId, type)
    }

    /**
     * Both dates are passed as plain strings, so their format and whether the bounds are inclusive
     * are decided by the storage.
     */
    override suspend fun getMovementsByDateRange(businessId: String, startDate: String, endDate: String): Result<List<InventoryMovementDomain>> {
        return storage.getMovementsByDateRange(businessId, startDate, endDate)
    }

    override suspend fun recordMovement(movement: InventoryMovementDomain): Result<Unit> {
        return storage.recordMovement(movement)
    }

    /**
     * A null inside a successful Result lets the storage report that no movement has this ID.
     */
    override suspend fun getMovementById(id: String): Result<InventoryMovementDomain?> {
        return storage.getMovementById(id)
    }

    /**
     * The list return type lets the storage give back several movements for one reference.
     */
    override suspend fun getMovementsByReference(reference: String): Result<List<InventoryMovementDomain>> {
        return storage.getMovementsByReference(reference)
    }
}
