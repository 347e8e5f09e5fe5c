/*
 * Declares local storage for stock movements. Suspend calls insert, look up, filter and delete
 * rows, and each returns its outcome in DataResult. Two Flows observe the movements of a business
 * or of one inventory item.
 */
package com.garmenix.project.domain.repositories.sqldelight

import com.garmenix.project.domain.models.supabase.StockMovementDomain
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.flow.Flow

interface StockMovementLocalRepository {
    suspend fun insertStockMovement(stockMovement: StockMovementDomain): DataResult<Boolean>
    suspend fun getStockMovementById(movementId: String): DataResult<StockMovementDomain?>
    suspend fun getStockMovementsByBusinessId(businessId: String): DataResult<List<StockMovementDomain>>
    suspend fun getStockMovementsByInventoryId(inventoryId: String): DataResult<List<StockMovementDomain>>
    /**
     * Takes a business id alongside the type string, so type lookups are scoped per business,
     * unlike the inventory-id query.
     */
    suspend fun getStockMovementsByType(businessId: String, type: String): DataResult<List<StockMovementDomain>>
    suspend fun deleteStockMovement(movementId: String): DataResult<Boolean>
    fun observeStockMovementsByBusinessId(businessId: String): Flow<List<StockMovementDomain>>
    fun observeStockMovementsByInventoryId(inventoryId: String): Flow<List<StockMovementDomain>>
}
