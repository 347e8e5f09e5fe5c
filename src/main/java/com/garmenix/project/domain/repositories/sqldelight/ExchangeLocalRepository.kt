package com.garmenix.project.domain.repositories.sqldelight

import com.garmenix.project.domain.models.LeftoverMode
import com.garmenix.project.domain.models.PendingExchangeDomain
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.PaymentMethod
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.flow.Flow

/** Local reads/writes for the exchange flow. */
interface ExchangeLocalRepository {
    /** Reactive view of the pending exchange for an order (null when none). */
    fun observePendingExchange(orderId: String): Flow<PendingExchangeDomain?>

    /**
     * Reactive view of the exchange linked to [orderId] (null when none).
     */
    fun observeExchangeForOrder(orderId: String): Flow<PendingExchangeDomain?>

    /**
     * Adopts an outstanding exchange for [orderId]. Returns null when none is outstanding.
     */
    suspend fun adoptOutstandingExchange(orderId: String): PendingExchangeDomain?

    /** The pending exchange for an original order, if any. */
    suspend fun getPendingExchange(orderId: String): PendingExchangeDomain?

    /** Starts an exchange: stores [pending] and saves [exchangeOrder]. */
    suspend fun startExchange(pending: PendingExchangeDomain, exchangeOrder: OrderDomain): DataResult<Unit>

    /** Persists the leftover decision and refund method. */
    suspend fun setLeftoverChoice(
        orderId: String,
        choice: LeftoverMode,
        refundMethod: PaymentMethod,
        customerPhone: String,
        customerName: String,
    ): DataResult<Unit>

    /** Undoes the exchange for [orderId]. */
    suspend fun undoExchange(orderId: String, undoneBy: String): DataResult<Unit>

    /**
     * Cancels the exchange for [orderId].
     */
    suspend fun cancelExchange(
        orderId: String,
        customerName: String?,
        customerPhone: String?,
        cancelledBy: String,
    ): DataResult<Unit>
}
