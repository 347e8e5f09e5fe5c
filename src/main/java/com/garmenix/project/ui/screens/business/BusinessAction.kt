/*
 * Defines the full set of requests the business screen can receive, as one sealed family under
 * UiAction. Each subtype carries only the data its request needs, from business and owner ids to
 * credentials and callbacks, while data objects carry nothing and serve as plain signals.
 */
package com.garmenix.project.ui.screens.business

import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.ui.utils.UiAction

/**
 * Because the interface is sealed, a `when` over BusinessAction is exhaustive only if it covers
 * every subtype, so adding one forces each such `when` to handle it.
 */
sealed interface BusinessAction: UiAction {
    data object ConsumeEvent : BusinessAction
    data class InitializeFromPreferences(val signedInUserId: String) : BusinessAction
    data class SelectBusinessFromList(val businessId: String): BusinessAction
    data object RetryActiveBusinessLoad : BusinessAction
    data class ToggleShowAddBusiness(val show: Boolean) : BusinessAction
    data object DismissNewBusinessSwitchPrompt : BusinessAction
    data class ToggleShowDeleteBusinessDialog(val show: Boolean) : BusinessAction
    data class ToggleEditBusiness(val business: BusinessDomain?, val edit: Boolean) : BusinessAction
    data class ObserveActiveFilter(val value: String) : BusinessAction
    /**
     * The creation callback is a suspend lambda, so it can only be invoked from a coroutine; it
     * and the referral code both default to null.
     */
    data class CreateBusiness(
        val business: BusinessDomain,
        val onBusinessCreated: (suspend () -> Unit)? = null,
        val referralCode: String? = null,
    ) : BusinessAction
    data class CheckReferralCode(val code: String) : BusinessAction
    data object ClearReferralCodeCheck : BusinessAction
    data class ObserveBusiness(val businessId: String) : BusinessAction
    data object ResetState : BusinessAction
    data class GetAllBusinesses(val ownerId: String) : BusinessAction
    data object ResetBusinessFetchRetryCount : BusinessAction
    data class UpdateBusiness(val business: BusinessDomain) : BusinessAction
    data class ResendEmailVerification(val business: BusinessDomain) : BusinessAction
    data object ClearVerificationToast : BusinessAction
    data object ClearError : BusinessAction
    /**
     * Lambdas take part in data class equality by reference, so two otherwise identical switch
     * actions with different callbacks are not equal.
     */
    data class HandleSwitchingActiveBusiness(
        val business: BusinessDomain,
        val onSwitchComplete: () -> Unit = {},
    ) : BusinessAction

    /**
     * Each credential defaults to null, so one action can carry any subset of the three values.
     */
    data class SaveMpesaCredentials(
        val businessId: String,
        val passkey: String? = null,
        val consumerKey: String? = null,
        val consumerSecret: String? = null
    ) : BusinessAction

    data class RequestMpesaGoLive(val businessId: String) : BusinessAction
}
