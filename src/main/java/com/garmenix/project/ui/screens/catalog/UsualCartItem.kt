/*
 * One product to add to a cart; count, which defaults to quantity, applies when soldUnit matches a
 * selling unit.
 */
package com.garmenix.project.ui.screens.catalog

import com.garmenix.project.domain.models.supabase.inventory.ProductDomain

data class UsualCartItem(
    val product: ProductDomain,
    val quantity: Double,
    val soldUnit: String? = null,
    val count: Double = quantity
)
