package com.garmenix.project.domain.repositories.sqldelight

import com.garmenix.project.domain.models.supabase.PaymentDomain
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.flow.Flow

/**
 * insertPayment defaults isSynced to true, so a new payment that still needs upload goes through
 * insertPaymentUnsynced or passes false.
 */
interface PaymentLocalRepository {
    /** Insert a payment. [isSynced] defaults to true. */
    suspend fun insertPayment(payment: PaymentDomain, isSynced: Boolean = true): DataResult<Boolean>

    /** Persist a brand-new payment as `is_synced = 0` so the uploader writes it to Supabase. */
    suspend fun insertPaymentUnsynced(payment: PaymentDomain): DataResult<Boolean>

    /**
     * Persist a batch of payments. [isSynced] flags every row uniformly.
     */
    suspend fun insertPaymentsBatch(
        payments: List<PaymentDomain>,
        isSynced: Boolean = true
    ): DataResult<Boolean>
    /**
     * Takes the whole payment, while updatePaymentStatus changes only status and updatedAt.
     */
    suspend fun updatePayment(payment: PaymentDomain): DataResult<Boolean>
    suspend fun getPaymentById(paymentId: String): DataResult<PaymentDomain?>
    suspend fun getPaymentsByOrderId(orderId: String): DataResult<List<PaymentDomain>>
    suspend fun getPaymentsByBusinessId(businessId: String): DataResult<List<PaymentDomain>>
    /**
     * Rows read here are then marked synced, failed, or abandoned by markPaymentSyncAbandoned for
     * a terminal failure.
     */
    suspend fun getUnsyncedPayments(businessId: String): DataResult<List<PaymentDomain>>
    /**
     * Removes one row whatever its sync state. deleteSyncedPayments is the bulk path for synced
     * ids.
     */
    suspend fun deletePayment(paymentId: String): DataResult<Boolean>

    /**
     * `paymentId → orderId` for this business's synced payments
     * (`is_synced = 1`).
     */
    suspend fun getSyncedPaymentOrderIds(businessId: String): DataResult<Map<String, String>>

    /** Remove synced payment rows by id. */
    suspend fun deleteSyncedPayments(paymentIds: Collection<String>): DataResult<Boolean>

    /** Update only the status of a payment. */
    suspend fun updatePaymentStatus(
        paymentId: String,
        status: String,
        updatedAt: String
    ): DataResult<Boolean>

    // --- Sync helpers ---
    /** Mark a payment as synced. */
    suspend fun markPaymentSynced(paymentId: String): DataResult<Boolean>
    /** Record an upload failure. */
    suspend fun markPaymentSyncFailed(paymentId: String, error: String): DataResult<Boolean>
    /** Record a terminal upload failure. */
    suspend fun markPaymentSyncAbandoned(paymentId: String, error: String): DataResult<Boolean>

    // Reactive queries
    fun observePayment(paymentId: String): Flow<PaymentDomain?>
    /**
     * Each emission is the full current list of payments for the order.
     */
    fun observePaymentsByOrderId(orderId: String): Flow<List<PaymentDomain>>
    fun observePaymentsByBusinessId(businessId: String): Flow<List<PaymentDomain>>
}
