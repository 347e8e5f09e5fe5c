package com.garmenix.project.domain.models.supabase

import com.garmenix.project.domain.utils.Quantity
import com.garmenix.project.sources.remote.supabase.models.QuantitySerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Quantity holds the amount where one sold unit equals factor; count and withCount convert through
 * it. Example: quantity 6, unit_factor 2 and a sold_unit give count 3; withCount(4) gives quantity
 * 8. Both results pass through Quantity.round.
 */
@Serializable
data class RegularOrderItemDomain(
    @SerialName("product_id") val productId: String,
    @SerialName("name") val name: String,
    /** Quantity of the product; see Quantity. */
    @SerialName("quantity") @Serializable(with = QuantitySerializer::class) val quantity: Double,
    /** Selling unit of this line. */
    @SerialName("sold_unit") val soldUnit: String? = null,
    @SerialName("unit_factor") val unitFactor: Double? = null,
) {
    /** Effective conversion: 1 when unit_factor is missing or not positive, or there is no sold unit. */
    private val factor: Double
        get() = unitFactor?.takeIf { soldUnit != null && it > 0 } ?: 1.0

    /** The count of the sold unit. */
    val count: Double get() = Quantity.round(quantity / factor)

    /** A copy whose quantity corresponds to [count] of the sold unit. */
    fun withCount(count: Double) =
        copy(quantity = Quantity.round(count * factor))

    /** Same line: same product and selling unit. */
    fun sameLineAs(other: RegularOrderItemDomain): Boolean =
        productId == other.productId && soldUnit == other.soldUnit
}
