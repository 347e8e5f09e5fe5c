/*
 * Bundles subscription status, store offerings, loading and purchase flags, an error message,
 * referral free days and a pending event into one UiState value.
 */
package com.garmenix.project.ui.screens.profile

import com.garmenix.project.domain.repositories.SubscriptionPackage
import com.garmenix.project.domain.repositories.SubscriptionStatus
import com.garmenix.project.ui.utils.UiState

/**
 * The defaults describe a free user before anything has loaded: no offerings, no error, zero
 * referral days, and purchasing allowed.
 */
data class SubscriptionUiState(
    val status: SubscriptionStatus = SubscriptionStatus.Free,
    val hasLoaded: Boolean = false,
    val offerings: List<SubscriptionPackage> = emptyList(),
    val canPurchase: Boolean = true,
    val storeUnavailable: Boolean = false,
    val isLoading: Boolean = false,
    val isPurchasing: Boolean = false,
    val error: String? = null,
    val referralFreeDays: Int = 0,
    val event: SubscriptionEvent? = null,
) : UiState
