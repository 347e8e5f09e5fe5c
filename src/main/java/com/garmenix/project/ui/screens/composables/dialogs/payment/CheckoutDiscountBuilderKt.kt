/*
 * Turns a grouped checkout line into a discount view, restating prices and quantities in the
 * line's sold unit when one is set.
 */
package com.garmenix.project.ui.screens.composables.dialogs.payment

import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.utils.Quantity
import com.garmenix.project.ui.screens.composables.dialogs.payment.models.CheckoutDiscountView
import com.garmenix.project.ui.screens.composables.dialogs.payment.utils.CheckoutPaymentLineGroup
import kotlin.math.round

fun CheckoutPaymentLineGroup.toDiscountView(product: ProductDomain): CheckoutDiscountView {
    val discountPolicy = product.discountPolicy
    val localUnit = representativeItem?.soldUnit
    // Prices and quantities are expressed in the sold unit when one is set
    val conversionFactor = representativeItem?.unitFactor?.takeIf { localUnit != null && it > 0.0 } ?: 1.0
    // Example: with a sold unit, unitFactor 12 and referenceUnitPrice 10, the reference becomes
    // 120; without a sold unit, or with a factor of zero or less, the factor stays 1.0.
    val convertedReference = referenceUnitPrice * conversionFactor
    val convertedMinimum = discountPolicy.minimumAllowedPrice?.let { minimum ->
        if (localUnit == null) {
            minimum
        } else {
            // In a sold unit, the minimum keeps its ratio to the selling price, capped at 1, and
            // rounds to cents: minimum 8 over price 10 gives 0.8, so 96.0 above; a selling price
            // of zero or less gives no minimum.
            val basePrice = product.sellingPrice.takeIf { it > 0.0 }
            basePrice?.let {
                val percent = (minimum / it).coerceAtMost(1.0)
                round(convertedReference * percent * 100.0) / 100.0
            }
        }
    }
    // Quantities divide by the same factor, so 24 base units become 2; the final price starts at
    // the minimum, else the reference.
    return CheckoutDiscountView(
        itemId = key,
        productName = productName.ifBlank { product.name },
        isVariant = isVariant,
        quantity = Quantity.round(quantity / conversionFactor),
        appliedQuantity = Quantity.round(appliedQuantity / conversionFactor),
        mode = discountPolicy.type,
        minimumAllowedPrice = convertedMinimum,
        allowNegotiation = discountPolicy.allowNegotiation,
        referencePrice = convertedReference,
        finalPrice = convertedMinimum ?: convertedReference,
        isApplied = hasAppliedDiscount,
        soldUnit = localUnit,
        unitFactor = conversionFactor
    )
}

private const val TAG = "CheckoutDiscountBuilder"
