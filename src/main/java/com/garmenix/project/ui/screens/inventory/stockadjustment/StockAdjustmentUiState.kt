/*
 * Holds what the stock adjustment screen shows: a loading flag, an optional error message, the
 * loaded adjustment requests and an optional pending event.
 */
package com.garmenix.project.ui.screens.inventory.stockadjustment

import com.garmenix.project.domain.models.supabase.inventory.StockAdjustmentRequestDomain
import com.garmenix.project.ui.utils.UiState

data class StockAdjustmentUiState(
    val isLoading: Boolean = false,
    val error: String? = null,
    val requests: List<StockAdjustmentRequestDomain> = emptyList(),
    val event: StockAdjustmentEvent? = null
) : UiState
