package com.garmenix.project.domain.models.supabase

import com.garmenix.project.domain.models.OrderReturnSummary
import com.garmenix.project.domain.models.PriceTier
import com.garmenix.project.domain.models.SwappedInReturn
import com.garmenix.project.domain.utils.InstantSerializer
import kotlin.time.Instant
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * Every property has a default, so kotlinx.serialization treats each as optional: a payload
 * missing a key decodes to that default, such as status ACTIVE and isSynced true. The two
 * transient fields are never encoded and come back null and empty after decoding.
 */
@Serializable()
data class OrderDomain(
    val orderId: String = "",
    val businessId: String = "",
    val userId: String = "",
    val tableNumber: Int?=null,
    val customerId: String?=null,
    val customerName: String? = null,
    val linkedCustomerId: String? = null,
    val items: List<OrderItemDomain> = emptyList(),
    val totalAmount: Double = 0.0,
    var status: OrderStatus = OrderStatus.ACTIVE,
    val payment: List<PaymentDomain?> = emptyList(),
    val serviceType:ServiceType=ServiceType.DINE_IN,
    val priceTier: PriceTier = PriceTier.RETAIL,
    @Serializable(with = InstantSerializer::class)
    @Contextual
    val createdAt: Instant? = null,
    @Serializable(with = InstantSerializer::class)
    val updatedAt: Instant? = null,
    val isSynced: Boolean = true,
    val isDeleted: Boolean = false,
    @Serializable(with = InstantSerializer::class)
    val deletedAt: Instant? = null,
    // ----- Client-side only; not serialized. -----
    @Transient val returnSummary: OrderReturnSummary? = null,
    @Transient val swappedIn: List<SwappedInReturn> = emptyList(),
)
