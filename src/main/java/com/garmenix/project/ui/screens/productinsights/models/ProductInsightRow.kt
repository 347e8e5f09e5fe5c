package com.garmenix.project.ui.screens.productinsights.models

import kotlinx.datetime.LocalDate

/**
 * One product's rolled-up numbers. Quantities are `Double`, so
 * fractional amounts are kept.
 *
 * [margin] is a percentage; null when not available.
 *
 * [daysLeft] is null when not projectable.
 */
data class ProductInsightRow(
    val id: String,
    val inventoryId: String?,
    val name: String,
    val category: String,
    val sold: Double,
    val revenue: Double,
    val profit: Double,
    val margin: Double?,
    val stock: Double?,
    val reorderLevel: Double,
    val daysLeft: Double?,
    val stockValue: Double,
    val lastSold: LocalDate?,
    val previousSold: Double?,
    val needsRestock: Boolean,
    val isSlow: Boolean,
)
