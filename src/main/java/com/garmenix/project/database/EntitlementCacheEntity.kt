/*
 * Cached entitlement record with active and renewal values, a period type and a nullable expiry
 * time in milliseconds.
 */
package com.garmenix.project.database

data class EntitlementCacheEntity(
    val entitlementId: String,
    val isActive: Long,
    val willRenew: Long,
    val expirationDateMillis: Long?,
    val periodType: String
)
