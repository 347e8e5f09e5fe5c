package com.garmenix.project.ui.screens.profile

import com.garmenix.project.ui.utils.UiAction

/**
 * Inputs the subscription UI sends to its screen model. ConsumeEvent acknowledges a one-time
 * SubscriptionEvent after the UI has acted on it, separately from DismissError.
 */
sealed interface SubscriptionAction : UiAction {
    /**
     * Action to load subscription offerings.
     */
    data object LoadOfferings : SubscriptionAction

    /**
     * Action to purchase a subscription package.
     */
    data class Purchase(val packageIdentifier: String) : SubscriptionAction

    /**
     * Action to restore previous purchases.
     */
    data object RestorePurchases : SubscriptionAction

    /**
     * Action to refresh subscription data.
     */
    data object Refresh : SubscriptionAction

    /**
     * Action to dismiss the current error message.
     */
    data object DismissError : SubscriptionAction

    /**
     * Action to mark the current UI event as consumed.
     */
    data object ConsumeEvent : SubscriptionAction
}
