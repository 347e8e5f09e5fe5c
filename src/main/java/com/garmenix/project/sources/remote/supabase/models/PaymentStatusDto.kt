/*
 * Payment states, serialized and parsed by their exact constant names.
 */
package com.garmenix.project.sources.remote.supabase.models

import kotlinx.serialization.Serializable

@Serializable
enum class PaymentStatusDto {
    PENDING, COMPLETED, FAILED, REFUNDED, PARTIALLY_PAID
}
