package com.garmenix.project.domain.models

/**
 * Lifecycle of a referral: signed up, then paid.
 */
enum class ReferralStatus {
    /**
     * Only PAID referrals count toward paidCount and shopsToNextBonus.
     */
    SIGNED_UP,
    PAID
}
