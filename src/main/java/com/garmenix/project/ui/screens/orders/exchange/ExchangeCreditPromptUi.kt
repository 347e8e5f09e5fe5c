package com.garmenix.project.ui.screens.orders.exchange

/** UI payload for the dialog offering to keep an exchange's credit when its order is deleted. */
data class ExchangeCreditPromptUi(
    val orderId: String,
    val businessId: String,
    val credit: Double,
    val code: String,
    val customerName: String,
    val customerPhone: String,
    val startedBy: String,
)
