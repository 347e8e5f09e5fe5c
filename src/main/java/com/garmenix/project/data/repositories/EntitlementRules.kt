package com.garmenix.project.data.repositories

import com.garmenix.project.sources.local.subscription.EntitlementCache

/**
 * Pure, dependency-free rules for trusting (or distrusting) an entitlement.
 */
object EntitlementRules {

    /**
     * Assumed length of a subscription period, in milliseconds (≈30 days). A renewing
     * entitlement stays active for up to this long after its expiry.
     */
    const val ASSUMED_RENEWAL_MILLIS: Long = 30L * 24 * 60 * 60 * 1000

    /**
     * Whether an entitlement should be treated as *currently* active at [nowMillis].
     *
     * A lifetime/non-renewing purchase (null expiry) stays active. Past its expiry, an
     * entitlement stays active only if it will renew and the expiry is less than
     * [ASSUMED_RENEWAL_MILLIS] ago.
     */
    fun isEffectivelyActive(entitlement: EntitlementCache, nowMillis: Long): Boolean {
        // A cleared isActive flag wins even when the expiry is still in the future.
        if (!entitlement.isActive) return false
        val expiry = entitlement.expirationDateMillis ?: return true // lifetime
        if (expiry > nowMillis) return true // still inside the paid window
        // Past expiry → a renewing entitlement gets one assumed renewal period of grace.
        return entitlement.willRenew && nowMillis - expiry < ASSUMED_RENEWAL_MILLIS
    }

    /**
     * The set to persist after a read.
     *
     * Fetched values win, except when nothing was fetched while the cache still shows an
     * active entitlement; then the cached set is kept.
     */
    fun entitlementsToKeep(
        fetched: List<EntitlementCache>,
        cached: List<EntitlementCache>,
    ): List<EntitlementCache> {
        // An empty fetch with no active cached entry returns the empty list, which clears the
        // cache. Any non-empty fetch replaces the cache even if it drops active entries.
        if (fetched.isEmpty() && cached.any { it.isActive }) return cached
        return fetched
    }
}
