/*
 * Carries a single order id, serialized under the key "order_id".
 */
package com.garmenix.project.sources.remote.supabase.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OrderIdDto(
    @SerialName("order_id") val orderId: String
)
