package com.garmenix.project.ui.screens.composables.catalog.components

/**
 * One selectable value for a variant attribute. [value] is the raw stored string
 * ("xg", "negra"); capitalization happens at render time. [stock] is the stock of
 * the combination and [inCart] the quantity of it already in the cart.
 */
internal data class VariantOptionUi(
    val value: String,
    val stock: Double,
    val inCart: Double,
)
