package com.garmenix.project.ui.screens.composables.dialogs.payment.models

import com.garmenix.project.domain.models.supabase.inventory.DiscountType
import com.garmenix.project.domain.utils.ProductUnits
import com.garmenix.project.domain.utils.Quantity

data class CheckoutDiscountView(
    val itemId: String,
    val productName: String,
    val isVariant: Boolean,
    val quantity: Double,
    val appliedQuantity: Double = 0.0,
    val mode: DiscountType,
    val minimumAllowedPrice: Double? = null,
    val allowNegotiation: Boolean = false,
    val referencePrice: Double,
    val finalPrice: Double,
    val isApplied: Boolean = false,
    // Unidad en que se vende la línea. unitFactor: cantidad en inventario por 1
    // unidad de venta.
    val soldUnit: String? = null,
    val unitFactor: Double = 1.0
) {
    // Solo una cantidad entera mayor a 1 se puede aplicar en parte.
    val canSplit: Boolean get() = quantity > 1.0 && Quantity.isWhole(quantity)

    /**
     * Partial only when splitting is allowed and the applied amount lies strictly between zero and
     * the full quantity. Applying all of it does not count as partial.
     */
    val isPartlyApplied: Boolean get() = canSplit && appliedQuantity > 0.0 && appliedQuantity < quantity

    // Cantidad legible, con unidad si la hay.
    val quantityLabel: String get() =
        soldUnit?.let { ProductUnits.quantityWithUnit(quantity, it) }
            ?: Quantity.format(quantity)

    /**
     * Example: with unitFactor 12, 2 units at 60 become 24 at 5, so the line total stays 120.
     */
    fun selection(quantity: Double, unitPrice: Double) = CheckoutDiscountSelection(
        itemId = itemId,
        // quantity/unitPrice vienen en la unidad de esta fila; la venta se
        // guarda en la unidad de inventario, así que se re-escala y redondea.
        quantity = Quantity.round(quantity * unitFactor),
        discountedUnitPrice = unitPrice / unitFactor
    )
}
