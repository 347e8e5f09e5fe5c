/*
 * Immutable state of the referral screen. isLoading starts true until the first load settles, and
 * event holds at most one pending snackbar.
 */
package com.garmenix.project.ui.screens.profile.referral

import com.garmenix.project.domain.models.ReferralSummary
import com.garmenix.project.ui.utils.UiState

data class ReferralUiState(
    val isLoading: Boolean = true,
    val businessName: String = "",
    val referralCode: String? = null,
    val summary: ReferralSummary? = null,
    val loadError: String? = null,
    val isOffline: Boolean = false,
    val event: ReferralEvent? = null,
) : UiState
