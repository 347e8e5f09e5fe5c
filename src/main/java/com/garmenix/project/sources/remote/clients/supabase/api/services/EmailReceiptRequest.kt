/*
 * Serializable payload naming a business, a recipient address and an order, plus the receipt to
 * email; no field has a default, so every one is required.
 */
package com.garmenix.project.sources.remote.clients.supabase.api.services

import com.garmenix.project.domain.models.ReceiptDomain
import kotlinx.serialization.Serializable

@Serializable
data class EmailReceiptRequest(
    val businessId: String,
    val recipientEmail: String,
    val orderId: String,
    val receipt: ReceiptDomain
)
