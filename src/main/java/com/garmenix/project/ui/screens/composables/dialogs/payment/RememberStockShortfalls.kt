package com.garmenix.project.ui.screens.composables.dialogs.payment

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.usecases.checkoutstock.StockShortfall
import com.garmenix.project.domain.usecases.checkoutstock.findStockShortfalls

/**
 * The cart lines of [order] that ask for more than [allProducts] (and their variants) have in
 * stock; recomputed when the cart or the product list changes.
 */
@Composable
fun rememberStockShortfalls(order: OrderDomain, allProducts: List<ProductDomain>): List<StockShortfall> =
    remember(order.items, allProducts) {
        findStockShortfalls(
            items = order.items,
            products = allProducts.associateBy { it.id },
            variants = allProducts.flatMap { it.variants }.associateBy { it.id },
        )
    }
