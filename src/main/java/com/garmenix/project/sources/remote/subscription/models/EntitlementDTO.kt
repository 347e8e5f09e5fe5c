/*
 * Plain holder for one entitlement's state. expirationDateMillis may be null, and periodType
 * defaults to "NORMAL" when not passed.
 */
package com.garmenix.project.sources.remote.subscription.models

data class EntitlementDTO(
    val entitlementId: String,
    val isActive: Boolean,
    val willRenew: Boolean,
    val expirationDateMillis: Long?,
    val periodType: String = "NORMAL"
)
