/*
 * Holds a label, its value text and a colour as one plain value.
 */
package com.garmenix.project.ui.screens.composables.dialogs.payment

import androidx.compose.ui.graphics.Color

data class PaymentStripCell(
    val label: String,
    val value: String,
    val color: Color
)
