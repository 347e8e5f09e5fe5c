package com.garmenix.project.domain.models

/**
 * Why a referral code could not be redeemed.
 */
enum class ReferralRejection {
    /**
     * Checked against a code that no referral matches.
     */
    NOT_FOUND,
    OWN_CODE,
    ALREADY_USED,
    BUSINESS_NOT_NEW
}
