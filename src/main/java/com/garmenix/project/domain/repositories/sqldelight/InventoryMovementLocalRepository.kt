/*
 * Declares the local store for inventory movements, which covers only insert, read and delete.
 * Unlike the other stores here, it has no update, unsynced or sync-marking calls. Reads filter by
 * business, product, type, date range or user, and two Flows stream the lists by business and by
 * product.
 */
package com.garmenix.project.domain.repositories.sqldelight

import com.garmenix.project.business.supermarket.domain.InventoryMovementDomain
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.flow.Flow

interface InventoryMovementLocalRepository {
    suspend fun insertInventoryMovement(movement: InventoryMovementDomain): DataResult<Boolean>
    suspend fun getInventoryMovementById(id: String): DataResult<InventoryMovementDomain?>
    suspend fun getInventoryMovementsByBusinessId(businessId: String): DataResult<List<InventoryMovementDomain>>
    suspend fun getInventoryMovementsByProductId(productId: String): DataResult<List<InventoryMovementDomain>>
    /**
     * movementType is a plain String rather than an enum, so this signature puts no limit on its
     * values.
     */
    suspend fun getInventoryMovementsByType(businessId: String, movementType: String): DataResult<List<InventoryMovementDomain>>
    suspend fun getInventoryMovementsByDateRange(
        businessId: String,
        startDate: String,
        endDate: String
    ): DataResult<List<InventoryMovementDomain>>
    /**
     * This filters by user alone, with no businessId, so the signature does not confine the
     * results to one business.
     */
    suspend fun getInventoryMovementsByUser(userId: String): DataResult<List<InventoryMovementDomain>>
    suspend fun deleteInventoryMovement(id: String): DataResult<Boolean>

    fun observeInventoryMovementsByBusinessId(businessId: String): Flow<List<InventoryMovementDomain>>
    fun observeInventoryMovementsByProductId(productId: String): Flow<List<InventoryMovementDomain>>
}
