package com.garmenix.project.domain.usecases

/**
 * Result of an entitlement check.
 */
data class EntitlementResult(
    val isAllowed: Boolean,
    /** Entitlement tier name to upgrade to (e.g. "Growth", "Pro"), or null when already allowed. */
    val upgradeTier: String?,
)
