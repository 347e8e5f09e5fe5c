/*
 * Holds a product's name, unit, quantity and prices, all as strings.
 */
package com.garmenix.project.ui.screens.composables.inventory.models

data class RecentProductPreset(
    val name: String,
    val quantity: String,
    val buyingPrice: String,
    val sellingPrice: String,
    val unit: String
)
