/*
 * Declares the remote operations on payment records: suspend calls that create, read, update,
 * delete and batch-fetch them, each wrapped in a NetworkResult, and two streams that emit a
 * payment or null over time.
 */
package com.garmenix.project.sources.remote.supabase.storage.payment

import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.models.PaymentDto

import kotlin.time.Instant

import kotlinx.coroutines.flow.Flow

interface PaymentNetworkDataSource {
    suspend fun createPayment(item: List<PaymentDto>, businessId: String, orderId: String): NetworkResult<List<PaymentDto>>
    suspend fun fetchBusinessPayment(businessId: String, paymentId: String): NetworkResult<List<PaymentDto>>
    /**
     * Lookups by a single id still return a list, so callers must handle an empty or multi-element
     * result.
     */
    suspend fun fetchById(paymentId: String): NetworkResult<List<PaymentDto>>
    suspend fun updatePayment(item: PaymentDto): NetworkResult<Boolean>
    suspend fun deletePayment(id: String, businessId: String, orderId: String): NetworkResult<Boolean>
    fun observe(id: String, businessId: String, orderId: String): Flow<PaymentDto?>
    fun observePaymentRealtime(paymentId: String): Flow<PaymentDto?>
    suspend fun fetchPaymentsBatch(orderIds: List<String>, businessId: String): NetworkResult<Map<String, List<PaymentDto>>>
    suspend fun fetchChangedPaymentOrderIds(businessId: String, since: Instant): NetworkResult<Set<String>>
}
