package com.garmenix.project.ui.screens.accounts

import kotlinx.datetime.LocalDate
import kotlin.math.roundToInt

data class DayCardUi(
    val date: LocalDate,
    val title: String,
    val net: Double,
    val meta: String,
    val note: String,
    val revenue: Double,
    val cost: Double,
    val expenses: Double,
    val orders: Int = 0,
    val items: Int = 0,
    val services: Int = 0,
) {
    /**
     * True when either orders or revenue is positive, so a day with revenue but no recorded orders
     * still counts.
     */
    val hasSales: Boolean get() = orders > 0 || revenue > 0.0

    /** Sales-only margin (revenue − cost) ÷ revenue as a rounded percentage, or null without revenue. */
    val marginPercent: Int?
        get() = if (revenue > 0) (((revenue - cost) / revenue) * 100).roundToInt() else null
}
