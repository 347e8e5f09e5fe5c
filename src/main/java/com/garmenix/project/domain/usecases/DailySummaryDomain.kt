/*
 * Carries a day's sales figures plus optional stock and product extras.
 */
package com.garmenix.project.domain.usecases

import com.garmenix.project.domain.models.ProfitComparison

/**
 * Only the first four fields are required; the rest default to zero, null or empty.
 */
data class DailySummaryDomain(
    val sales: Double,
    val orderCount: Int,
    val profit: Double,
    val hasActivity: Boolean,
    val lowStockCount: Int = 0,
    val uncategorizedProductCount: Int = 0,
    val profitComparison: ProfitComparison? = null,
    val topDeductedProducts: List<ProductDeductionDomain> = emptyList(),
)
