package com.garmenix.project.domain.models

/** Pre-check of a typed referral code before it is applied. */
sealed interface ReferralCodeCheck {
    /**
     * Valid codes may still lack a referrer name to show.
     */
    data class Valid(val referrerName: String?) : ReferralCodeCheck
    data object NotFound : ReferralCodeCheck
    data object Offline : ReferralCodeCheck
    data class Failed(val message: String) : ReferralCodeCheck
}
