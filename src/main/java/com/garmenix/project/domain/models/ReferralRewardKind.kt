package com.garmenix.project.domain.models

/**
 * What earned the reward: a single referral or a milestone.
 */
enum class ReferralRewardKind {
    REFERRAL,
    /**
     * Earned by reaching a referral count rather than by one referral.
     */
    MILESTONE
}
