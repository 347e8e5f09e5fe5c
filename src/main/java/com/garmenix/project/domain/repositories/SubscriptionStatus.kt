package com.garmenix.project.domain.repositories

import kotlin.time.Instant

/**
 * Domain model representing the current subscription status of a business.
 *
 * This model is used to determine feature access based on the user's subscription tier.
 */
data class SubscriptionStatus(
    /** True if user has active "pro" entitlement */
    val isPro: Boolean,

    /** True if user has active "growth" entitlement */
    val isGrowth: Boolean,

    /** True if user has an active "starter" entitlement (base tier) */
    val isStarter: Boolean,

    /**
     * True if the user is inside an active trial.
     *
     * Grants Growth- and Pro-tier access (see [hasGrowthAccess] and [hasProAccess]).
     */
    val isTrialActive: Boolean,

    /** Set of all active entitlement identifiers */
    val activeEntitlements: Set<String>,

    /** Whether the subscription will renew at end of current period */
    val willRenew: Boolean,

    /** Expiration date in milliseconds since epoch */
    val expirationDateMillis: Long?,

    /**
     * When the trial expires, in milliseconds since epoch.
     * Null when no trial is tracked.
     */
    val trialExpirationDateMillis: Long?,

    /** True if the subscription has expired */
    val hasExpired: Boolean,

    /**
     * When the paid subscription started, or null when unknown or there is none.
     */
    val paidSubscriptionStartedAt: Instant? = null
) {
    /**
     * Whether the user has access to Growth-tier features.
     *
     * - Growth or Pro: always active.
     * - Starter: never unlocks Growth features.
     * - Free/trial: Growth access only while the trial is active.
     */
    val hasGrowthAccess: Boolean
        get() = isGrowth || isPro || isTrialActive

    /**
     * Whether the user has access to Pro-tier features.
     *
     * A real Growth entitlement is NOT enough for Pro-only features —
     * only Pro or an active trial counts.
     */
    val hasProAccess: Boolean
        get() = isPro || isTrialActive

    /**
     * Whether the user has any paid subscription (Starter, Growth, or Pro).
     */
    val hasAnyPaidPlan: Boolean
        get() = isStarter || isGrowth || isPro

    /**
     * Whether the user has full app access (any paid plan or active trial).
     */
    val hasFullAccess: Boolean
        get() = hasAnyPaidPlan || isTrialActive

    /**
     * Returns the history window in days, or null for unlimited.
     * - Pro users (or anyone with an active trial): null (unlimited)
     * - Growth users: 90 days
     * - Starter users: 7 days
     * - Free/expired trial: 1 day
     */
    val historyWindowDays: Int?
        get() = when {
            // While the trial is active, treat the user as Pro —
            // unlimited history, no gated preview window.
            isPro || isTrialActive -> null
            // The branches are checked top-down, so the highest tier wins. A status with both
            // isGrowth and isStarter set gets 90 days, not 7. Moving this below the Starter branch
            // would shrink Growth users' window.
            isGrowth -> 90
            // Reached only when no Pro, Growth or active trial applies, so Starter alone gives 7
            // days.
            isStarter -> 7
            else -> 1
        }

    /**
     * Every flag is false here, so Free gives hasFullAccess = false and historyWindowDays = 1.
     * hasExpired is also false, so Free is not the same as a lapsed subscription.
     */
    companion object {
        /** Default status for free/expired users. */
        val Free = SubscriptionStatus(
            isPro = false,
            isGrowth = false,
            isStarter = false,
            isTrialActive = false,
            activeEntitlements = emptySet(),
            willRenew = false,
            expirationDateMillis = null,
            trialExpirationDateMillis = null,
            hasExpired = false,
            paidSubscriptionStartedAt = null
        )
    }
}
