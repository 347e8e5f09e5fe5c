/*
 * Sealed set of UiAction inputs for the what's-new flow. Only Check carries data: a business and a
 * subscription status. The other five actions are singleton objects with no fields.
 */
package com.garmenix.project.ui.screens.dashboard.whatsnew

import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.repositories.SubscriptionStatus
import com.garmenix.project.ui.utils.UiAction

sealed interface WhatsNewAction : UiAction {
    data class Check(val business: BusinessDomain, val status: SubscriptionStatus) : WhatsNewAction
    data object DismissUpdates : WhatsNewAction
    data object SeeAllUpdates : WhatsNewAction
    data object DismissTip : WhatsNewAction
    data object OpenTip : WhatsNewAction
    data object ConsumeEvent : WhatsNewAction
}
