/*
 * Updates a payment row matched by the payment, business and order ids taken from the item itself.
 * It returns the raw Postgrest result without safeApiCall wrapping, so errors reach the caller.
 */
package com.garmenix.project.sources.remote.supabase.storage.payment

import com.garmenix.project.sources.remote.supabase.models.PaymentDto

import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.result.PostgrestResult

suspend fun PaymentNetworkDataSourceImpl.updatePaymentRequest(item: PaymentDto): PostgrestResult {
    return supabase.from(table).update(item) {
        filter {
            eq("payment_id", item.paymentId)
            eq("business_id", item.businessId)
            eq("order_id", item.orderId)
        }
    }
}
