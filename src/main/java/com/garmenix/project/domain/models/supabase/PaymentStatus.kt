package com.garmenix.project.domain.models.supabase

import kotlinx.serialization.Serializable

/**
 * Serialized by constant name, so renaming a constant changes the encoded value.
 */
@Serializable
enum class PaymentStatus {
    PENDING, // Payment record created but not completed
    COMPLETED, // Payment fully completed
    FAILED, // Payment attempt failed
    REFUNDED, // Payment has been refunded
    PARTIALLY_PAID, // Payment only partly paid
}
