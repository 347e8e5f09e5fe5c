/*
 * One-shot signals held in the editor state's event field until ConsumeEvent clears them.
 */
package com.garmenix.project.ui.screens.storesettings.receipts

import com.garmenix.project.ui.utils.UiEvent

sealed interface ReceiptBrandingEvent : UiEvent {
    data class ShowSnackbar(val message: String) : ReceiptBrandingEvent
    data object OpenUpgrade : ReceiptBrandingEvent
}
