/*
 * Suspending contract for an inventory movement log: recordMovement is its only write, and the
 * other methods read movements back by business, product, type, date range, id or reference, each
 * wrapped in a Kotlin Result.
 */
package com.garmenix.project.business.supermarket.data.storage

import com.garmenix.project.business.supermarket.domain.InventoryMovementDomain
import com.garmenix.project.business.supermarket.domain.MovementType

/**
 * Storage interface for inventory movement audit trail
 */
interface InventoryMovementStorage {

    // Get operations
    suspend fun getAllMovements(businessId: String): Result<List<InventoryMovementDomain>>
    /**
     * Unlike the other list queries, this one filters by product alone, with no businessId
     * argument.
     */
    suspend fun getMovementsByProduct(productId: String): Result<List<InventoryMovementDomain>>
    suspend fun getMovementsByType(businessId: String, type: MovementType): Result<List<InventoryMovementDomain>>
    suspend fun getMovementsByDateRange(businessId: String, startDate: String, endDate: String): Result<List<InventoryMovementDomain>>

    // Record operations
    suspend fun recordMovement(movement: InventoryMovementDomain): Result<Unit>
    /**
     * The nullable payload lets an unknown id come back as a success holding null instead of a
     * failure.
     */
    suspend fun getMovementById(id: String): Result<InventoryMovementDomain?>
    suspend fun getMovementsByReference(reference: String): Result<List<InventoryMovementDomain>>
}
