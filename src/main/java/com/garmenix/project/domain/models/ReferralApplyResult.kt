/*
 * Being sealed, a when over these three cases needs no else branch; only Rejected carries a typed
 * reason.
 */
package com.garmenix.project.domain.models

/** Outcome of applying a referral code. */
sealed interface ReferralApplyResult {
    data class Applied(val referrerName: String, val trialDays: Int) : ReferralApplyResult
    data class Rejected(val reason: ReferralRejection) : ReferralApplyResult
    data class Failed(val message: String) : ReferralApplyResult
}
