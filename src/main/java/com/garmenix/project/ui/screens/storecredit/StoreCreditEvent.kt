package com.garmenix.project.ui.screens.storecredit

import com.garmenix.project.ui.utils.UiEvent

/** One-shot side effects emitted by the ledger for the screen to act on. */
sealed interface StoreCreditEvent : UiEvent {

    /**
     * Show a short message to the user.
     */
    data class ShowSnackbar(val message: String) : StoreCreditEvent

    /** Navigate to the catalog. */
    data object OpenCatalog : StoreCreditEvent
}
