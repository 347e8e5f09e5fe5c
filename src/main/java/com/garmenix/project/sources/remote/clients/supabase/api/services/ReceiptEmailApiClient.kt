/*
 * Declares a suspending call that emails one order's receipt to a recipient, returning a String or
 * a failure as a Result.
 */
package com.garmenix.project.sources.remote.clients.supabase.api.services

import com.garmenix.project.domain.models.ReceiptDomain

interface ReceiptEmailApiClient {
    suspend fun sendReceipt(
        businessId: String,
        recipientEmail: String,
        orderId: String,
        receipt: ReceiptDomain,
    ): Result<String>
}
