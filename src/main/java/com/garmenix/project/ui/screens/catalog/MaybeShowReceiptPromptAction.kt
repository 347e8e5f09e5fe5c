/*
 * Wraps maybeShowReceiptPrompt in a lambda that captures the catalog state and the three mutable
 * prompt states. A caller can then pass just an order to run the prompt check.
 */
package com.garmenix.project.ui.screens.catalog

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.garmenix.project.domain.models.supabase.OrderDomain

internal fun CatalogScreen.maybeShowReceiptPromptAction(
    catalogState: State<CatalogUiState>,
    completedReceiptOrder: MutableState<OrderDomain?>,
    receiptEmailAddress: MutableState<String>,
    receiptStatusMessage: MutableState<String?>,
): (OrderDomain) -> Unit = { order ->
    maybeShowReceiptPrompt(
        catalogState,
        completedReceiptOrder,
        receiptEmailAddress,
        receiptStatusMessage,
        order,
    )
}
