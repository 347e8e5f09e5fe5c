/*
 * Declares a small store of stock adjustment requests: one insert plus a one-shot read and a Flow
 * by business, with no update, delete or sync calls.
 */
package com.garmenix.project.domain.repositories.sqldelight

import com.garmenix.project.domain.models.supabase.inventory.StockAdjustmentRequestDomain
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.flow.Flow

interface StockAdjustmentRequestLocalRepository {
    suspend fun insertStockAdjustmentRequest(request: StockAdjustmentRequestDomain): DataResult<Boolean>
    suspend fun getStockAdjustmentRequestsByBusinessId(businessId: String): DataResult<List<StockAdjustmentRequestDomain>>
    fun observeStockAdjustmentRequestsByBusinessId(businessId: String): Flow<List<StockAdjustmentRequestDomain>>
}
