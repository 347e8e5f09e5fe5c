package com.garmenix.project.ui.screens.composables.order.models

import androidx.compose.ui.unit.Dp

/** Widths of the orders tracking table's columns, with the gap between columns and the row padding. */
data class ColWidths(
    val index: Dp,
    val orderId: Dp,
    val items: Dp,
    val qty: Dp,
    val cash: Dp,
    val mpesa: Dp,
    val total: Dp,
    val cashier: Dp,
    val status: Dp,
    val dateTime: Dp,
    val gap: Dp,
    val pad: Dp,
)
