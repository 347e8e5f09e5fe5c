package com.garmenix.project.ui.screens.profile.composables.businessManagement

import androidx.compose.ui.graphics.Color

/** How a store's M-Pesa setup reads on its card: a status dot, a short label and a longer detail. */
data class MpesaStatus(
    val color: Color,
    val label: String,
    val detail: String,
)
