package com.garmenix.project.ui.screens.dashboard.customers

import com.garmenix.project.domain.models.supabase.RegularOrderDomain

/** A regular order whose cadence is due, resolved to a customer name for display. */
data class DueRegularOrder(
    val customerName: String,
    val regularOrder: RegularOrderDomain,
)
