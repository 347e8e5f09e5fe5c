/*
 * Holds one payment request's business, phone number, amount as text, reference, description and
 * idempotency key.
 */
package com.garmenix.project.domain.models

data class PaymentRequest(
    val businessId: String,
    val phoneNumber: String,
    val amount: String,
    val accountReference: String,
    val description: String,
    val idempotencyKey: String
)
