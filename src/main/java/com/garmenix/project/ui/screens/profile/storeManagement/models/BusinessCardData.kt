package com.garmenix.project.ui.screens.profile.storeManagement.models

/**
 * Data model for the business card display.
 * Consolidates all the metrics shown in the business overview card.
 */
data class BusinessCardData(
    val staffCount: Int = 0,
    val totalSales: Int = 0,
    val allTimeSales: Int = 0,
    val todayOrdersCount: Int = 0,
)
