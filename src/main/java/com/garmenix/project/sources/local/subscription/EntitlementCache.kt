/*
 * Holds one cached entitlement's state; expiration may be null, and period type defaults to
 * NORMAL.
 */
package com.garmenix.project.sources.local.subscription

data class EntitlementCache(
    val entitlementId: String,
    val isActive: Boolean,
    val willRenew: Boolean,
    val expirationDateMillis: Long?,
    val periodType: String = "NORMAL",
)
