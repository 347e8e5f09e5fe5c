/*
 * Declares the remote contract for payments. Suspend calls create, update, fetch and delete
 * payments, each wrapping its outcome in DataResult, and a Flow watches one payment live. Creation
 * and deletion are scoped by both a business id and an order id.
 */
package com.garmenix.project.domain.repositories.supabase

import com.garmenix.project.domain.models.supabase.PaymentDomain
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.flow.Flow

interface PaymentRepository {
    suspend fun createPayments(payment: List<PaymentDomain>, businessId: String, orderId: String): DataResult<List<PaymentDomain>>
    suspend fun updatePayment(payment: PaymentDomain): DataResult<Boolean>
    suspend fun fetchBusinessPayment(businessId: String, paymentId: String): DataResult<List<PaymentDomain>>
    suspend fun deletePayment(paymentId: String, businessId: String, orderId: String): DataResult<Boolean>
    suspend fun fetchPaymentById(paymentId: String): DataResult<List<PaymentDomain>>
    suspend fun fetchPaymentsBatch(orderIds: List<String>, businessId: String): DataResult<Map<String, List<PaymentDomain>>>
    fun observePaymentRealtime(paymentId:String):Flow<PaymentDomain?>
}
