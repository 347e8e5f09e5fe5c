package com.garmenix.project.ui.screens.storecredit

import com.garmenix.project.ui.utils.UiAction

/**
 * Every user action on the ledger.
 */
sealed interface StoreCreditAction : UiAction {

    /** Sent by the screen with the business and optional user. */
    data class Start(val businessId: String, val userId: String?) : StoreCreditAction

    /**
     * Replace the search text. Filtering is applied on read by visibleHolders, trimmed and
     * case-insensitive.
     */
    data class SetQuery(val query: String) : StoreCreditAction

    /** Expand/collapse a holder row. */
    data class ToggleHolder(val key: String) : StoreCreditAction

    /** Open the pay-back sheet for a holder. */
    data class OpenPayback(val key: String) : StoreCreditAction

    /**
     * Close the pay-back sheet without paying back.
     */
    data object DismissPayback : StoreCreditAction

    /** Confirm a pay-back of the given amount. */
    data class PayBack(val amount: Double) : StoreCreditAction

    /** Use the credit of the holder with the given key. */
    data class UseCredit(val key: String) : StoreCreditAction

    /**
     * Acknowledge the pending one-shot event once the screen has acted on it.
     */
    data object ConsumeEvent : StoreCreditAction
}
