package com.garmenix.project.domain.repositories.sqldelight

import com.garmenix.project.domain.models.OrderReturnDomain
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.flow.Flow

/**
 * Local store for order returns. The write path applies the returned stock to
 * the product locally; the sync helpers keep the table in step with the cloud.
 */
interface OrderReturnLocalRepository {
    /**
     * Returns made against this order.
     */
    fun observeReturnsForOrder(orderId: String): Flow<List<OrderReturnDomain>>
    /**
     * Returns settled by an exchange order, looked up by that exchange order's id.
     */
    fun observeReturnsSettledBy(exchangeOrderId: String): Flow<List<OrderReturnDomain>>
    fun observeReturnsByBusinessId(businessId: String): Flow<List<OrderReturnDomain>>

    /**
     * A one-shot read of the same set that observeReturnsByBusinessId emits.
     */
    suspend fun getReturnsByBusinessId(businessId: String): DataResult<List<OrderReturnDomain>>

    /** Persist the return and apply its stock change to the product locally. */
    suspend fun saveReturnWithStock(orderReturn: OrderReturnDomain): DataResult<Unit>

    /**
     * Read for upload, then each row is marked synced or failed by returnId.
     */
    suspend fun getUnsyncedReturns(businessId: String): DataResult<List<OrderReturnDomain>>
    suspend fun markReturnSynced(returnId: String): DataResult<Unit>
    suspend fun markReturnSyncFailed(returnId: String, error: String): DataResult<Unit>

    /** Mirror cloud rows locally. */
    suspend fun saveReturnsFromRemote(returns: List<OrderReturnDomain>): DataResult<Unit>

    /**
     * Pending undo ids are read per business but cleared one return at a time through
     * clearPendingUndo.
     */
    suspend fun getPendingUndoIds(businessId: String): DataResult<List<String>>
    suspend fun clearPendingUndo(returnId: String): DataResult<Unit>
}
