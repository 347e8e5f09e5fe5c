package com.garmenix.project.domain.models.supabase

import com.garmenix.project.domain.models.OrderReturnSummary
import com.garmenix.project.domain.models.PriceTier
import com.garmenix.project.domain.models.SwappedInReturn
import com.garmenix.project.domain.utils.InstantSerializer
import kotlin.time.Instant
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import com.garmenix.project.domain.utils.ProductUnits
import com.garmenix.project.domain.utils.Quantity
import kotlin.math.abs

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

private const val QUANTITY_ROUNDING_GAP = 0.0005

/**
 * The amount charged for a line. `totalPrice` is used when it is positive
 * and agrees with `price × quantity` within the rounding gap (plus a
 * cent); otherwise the line falls back to `price × quantity`.
 */
@JvmName("lineTotalOf2")
fun OrderItemDomain.lineTotal(): Double {
    val derived = price * quantity
    // The tolerance grows with the unit price. Example: price 2.50, quantity 3 gives derived 7.50
    // and tolerance 2.5 × 0.0005 + 0.01 = 0.01125. So 7.51 is kept, 7.52 falls back to 7.50, and a
    // zero or negative total always falls back.
    return if (totalPrice > 0.0 &&
        abs(totalPrice - derived) <= abs(price) * QUANTITY_ROUNDING_GAP + 0.01
    ) totalPrice else derived
}

/**
 * The quantity in the sale unit: base quantity ÷ unitFactor (rounded)
 * when the line has a sold unit and a positive factor, otherwise the
 * base quantity as stored.
 */
fun OrderItemDomain.soldQuantity(): Double {
    // A factor counts only with a sold unit and when positive, so the division below never uses
    // zero or a negative factor.
    val factor = unitFactor?.takeIf { soldUnit != null && it > 0.0 }
    return if (factor != null) Quantity.round(quantity / factor) else quantity
}

/** Quantity label in the sold unit when the factor is valid, else in the base unit. */
@JvmName("soldQuantityWithUnitOf3")
fun OrderItemDomain.soldQuantityWithUnit(): String =
    soldQuantityWithUnit(quantity)

/** Same label for an arbitrary base-units quantity. */
@JvmName("soldQuantityWithUnitOf4")
fun OrderItemDomain.soldQuantityWithUnit(baseQuantity: Double): String {
    val factor = unitFactor?.takeIf { soldUnit != null && it > 0.0 }
    return if (factor != null) {
        // Example: base quantity 1.5 with factor 0.5 shows 3 in the sold unit.
        ProductUnits.quantityWithUnit(Quantity.round(baseQuantity / factor), soldUnit)
    } else {
        ProductUnits.quantityWithUnit(baseQuantity, unit)
    }
}

/**
 * The sale unit's factor (base units per sold unit), or null when the
 * line has no sold unit or the factor is not positive.
 */
@JvmName("soldUnitFactorOf2")
fun OrderItemDomain.soldUnitFactor(): Double? =
    unitFactor?.takeIf { soldUnit != null && it > 0.0 }

/**
 * Price per sold unit: the line's charged total divided by the sold
 * quantity, or the raw `price` when the sold quantity is not positive.
 */
fun OrderItemDomain.soldUnitPrice(): Double =
    soldQuantity().takeIf { it > 0.0 }?.let { lineTotal() / it } ?: price

/**
 * The number of units sold in an order. Use this, not `size`, since a
 * single row can hold several units.
 */
@JvmName("itemCountOf")
fun List<OrderItemDomain>.itemCount(): Int =
    sumOf { it.soldQuantity().let { sold ->
        when {
            // Zero or negative quantities add nothing to the count.
            sold <= 0.0 -> 0
            // Lines without a sale unit whose unit allows fractions count as one.
            it.soldUnit == null && ProductUnits.allowsFraction(it.unit) -> 1
            // A fractional sold quantity, such as 2.5, counts as one unit rather than being
            // truncated.
            !Quantity.isWhole(sold) -> 1
            else -> sold.toInt()
        }
    }
}

/**
 * Merges lines sharing the same [cartIdentityKey], summing quantity,
 * total price, total cost and processed quantity.
 */
fun List<OrderItemDomain>.groupOrderItems(): List<OrderItemDomain> {
    // groupBy never yields an empty group, so reduce cannot throw. Fields that are not summed keep
    // the values of the group's first line.
    return groupBy { it.cartIdentityKey() }
        .values
        .map { sameItems ->
            sameItems.reduce { combined, next ->
                combined.copy(
                    quantity = combined.quantity + next.quantity,
                    totalPrice = combined.totalPrice + next.totalPrice,
                    totalCost = combined.totalCost + next.totalCost,
                    processedQuantity = combined.processedQuantity + next.processedQuantity
                )
            }
        }
}

/**
 * Key identifying a cart line: attached services by product and parent,
 * products by item, variant, sold unit and discount bucket, then by
 * inventory id, id, or a fallback built from the line's values.
 */
fun OrderItemDomain.cartIdentityKey(): String {
    return when {
        // Checked first, so the same service attached to different parents stays on separate
        // lines.
        attachedToItemId != null ->
            "service:${productItemId}:${attachedToItemId}"
        productItemId.isNotBlank() -> {
            val productItemId = this.productItemId
            val variantId = this.variantId ?: "base"
            val soldUnit = this.soldUnit ?: "base"
            val discountBucketId = this.discountBucketId ?: "regular"

            "product:$productItemId:$variantId:$soldUnit:$discountBucketId"
        }
        !inventoryId.isNullOrBlank() -> "inventory:${inventoryId}"
        id.isNotBlank() -> "id:${id}"
        else -> "fallback:${name}:${price}:${costPrice}:${totalPrice}"
    }
}

// Argument forms of the line helpers above, as the UI calls them.
@JvmName("lineTotalOf")
fun lineTotal(item: OrderItemDomain): Double = item.lineTotal()
@JvmName("soldQuantityWithUnitOf")
fun soldQuantityWithUnit(item: OrderItemDomain): String = item.soldQuantityWithUnit()
@JvmName("soldQuantityWithUnitOf2")
fun soldQuantityWithUnit(item: OrderItemDomain, baseQuantity: Double): String = item.soldQuantityWithUnit(baseQuantity)
@JvmName("soldUnitFactorOf")
fun soldUnitFactor(item: OrderItemDomain): Double? = item.soldUnitFactor()
@JvmName("itemCountOf2")
fun itemCount(items: List<OrderItemDomain>): Int = items.itemCount()
@JvmName("groupOrderItemsOf")
fun groupOrderItems(items: List<OrderItemDomain>): List<OrderItemDomain> = items.groupOrderItems()
