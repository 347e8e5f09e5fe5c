package com.garmenix.project.ui.screens.accounts

/**
 * Four sort keys, each with a fixed display label string.
 */
enum class InsightSort(val label: String) { REVENUE("Revenue"), MARGIN("Margin"), PROFIT("Profit"), SOLD("Sold") }
