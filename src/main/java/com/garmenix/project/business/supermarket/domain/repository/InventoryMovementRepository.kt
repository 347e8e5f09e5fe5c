/*
 * Declares how inventory movements are read and recorded; each call suspends and returns a Result,
 * so a failure comes back as a value instead of a plain return.
 */
package com.garmenix.project.business.supermarket.domain.repository

import com.garmenix.project.business.supermarket.domain.InventoryMovementDomain
import com.garmenix.project.business.supermarket.domain.MovementType

interface InventoryMovementRepository {
    suspend fun getAllMovements(businessId: String): Result<List<InventoryMovementDomain>>
    /**
     * Only this lookup and the id and reference lookups take no businessId, so any scoping to a
     * business rests on the product id.
     */
    suspend fun getMovementsByProduct(productId: String): Result<List<InventoryMovementDomain>>
    suspend fun getMovementsByType(businessId: String, type: MovementType): Result<List<InventoryMovementDomain>>
    /**
     * Bounds are plain strings, so their format and whether they are inclusive are left to the
     * implementation.
     */
    suspend fun getMovementsByDateRange(
        businessId: String,
        startDate: String,
        endDate: String
    ): Result<List<InventoryMovementDomain>>
    suspend fun recordMovement(movement: InventoryMovementDomain): Result<Unit>
    /**
     * The nullable value inside the Result lets a missing movement succeed with null, kept apart
     * from a failed lookup.
     */
    suspend fun getMovementById(id: String): Result<InventoryMovementDomain?>
    suspend fun getMovementsByReference(reference: String): Result<List<InventoryMovementDomain>>
}
