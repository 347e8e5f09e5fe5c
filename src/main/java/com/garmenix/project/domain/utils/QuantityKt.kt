@file:JvmName("QuantityKt")

package com.garmenix.project.domain.utils

/**
 * Parse user-typed stock amounts. Empty/invalid → null.
 * Whole-unit items refuse decimals instead of rounding them.
 */
fun parseStockInput(text: String, allowsDecimals: Boolean): Double? =
    if (allowsDecimals) Quantity.parse(text)
    else text.trim().toIntOrNull()?.toDouble()

fun Double.formatQuantity(): String = Quantity.format(this)
@JvmName("formatQuantityOf")
fun formatQuantity(quantity: Double): String = quantity.formatQuantity()
