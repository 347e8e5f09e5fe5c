/*
 * Builds checkout discount rows by grouping an order's items into payment lines and looking up
 * each line's product in the local repository. A line is dropped when it has no representative
 * item, has a blank product id, or its lookup fails or finds nothing. It is also dropped when its
 * product's discount policy equals the default one. The remaining lines become views in group
 * order.
 */
package com.garmenix.project.ui.screens.composables.dialogs.payment

import com.garmenix.project.Logger
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.inventory.DiscountPolicy
import com.garmenix.project.domain.repositories.sqldelight.ProductLocalRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.ui.screens.composables.dialogs.payment.models.CheckoutDiscountView
import com.garmenix.project.ui.screens.composables.dialogs.payment.utils.groupCheckoutPaymentLines

internal class CheckoutDiscountBuilderImpl(
    private val productLocalRepository: ProductLocalRepository,
) : CheckoutDiscountBuilder {
    override suspend fun build(order: OrderDomain): List<CheckoutDiscountView> {
        val results = mutableListOf<CheckoutDiscountView>()
        Logger.log(
            message = "CheckoutDiscountBuilder: buildCheckoutDiscounts start orderId=${order.orderId} items=${order.items.size}",
            tag = "CheckoutDiscountBuilder"
        )
        // Products are fetched once per group, using the representative item's product id; an
        // order with no items yields an empty list.
        order.items.groupCheckoutPaymentLines().forEach { group ->
            val representativeItem = group.representativeItem ?: return@forEach
            if (representativeItem.productItemId.isBlank()) return@forEach

            // A repository error skips only this line, so one missing product removes its own row
            // without failing the whole build.
            val product = when (val result = productLocalRepository.getProductById(representativeItem.productItemId)) {
                is DataResult.Success -> result.data
                is DataResult.Error -> return@forEach
            } ?: return@forEach

            // Products without any discount configuration are skipped
            if (product.discountPolicy == DiscountPolicy()) {
                return@forEach
            }

            Logger.log(
                message = "CheckoutDiscountBuilder: buildCheckoutDiscounts line key=${group.key} name=${group.productName} qty=${group.quantity} reference=${group.referenceUnitPrice} applied=${group.hasAppliedDiscount} min=${product.discountPolicy.minimumAllowedPrice} type=${product.discountPolicy.type}",
                tag = "CheckoutDiscountBuilder"
            )

            results.add(group.toDiscountView(product))
        }
        return results
    }
}
