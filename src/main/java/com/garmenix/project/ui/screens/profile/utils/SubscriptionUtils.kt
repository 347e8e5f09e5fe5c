package com.garmenix.project.ui.screens.profile.utils

import com.garmenix.project.domain.repositories.SubscriptionPackage
import com.garmenix.project.domain.repositories.SubscriptionStatus
import com.garmenix.project.ui.screens.profile.models.SubscriptionTier

/**
 * Utility functions for subscription management
 */

/**
 * Find a subscription package by pricing tier and period.
 *
 * Matches the store product id either as is or with every ':' replaced by '_'.
 *
 * @param tier The subscription pricing tier
 * @param isAnnual Whether to find the annual package
 * @return Matching package or null if not found
 */
fun List<SubscriptionPackage>.findPackage(
    tier: SubscriptionTier,
    isAnnual: Boolean,
): SubscriptionPackage? {
    val storeProductId = if (isAnnual) tier.storeAnnualId else tier.storeMonthlyId
    // When the id has no ':', both entries are equal and the set holds one id.
    val compatiblePackageIds = setOf(
        storeProductId,
        storeProductId.replace(':', '_'),
    )

    // Returns the first match in list order, and null for an empty list.
    return firstOrNull { it.identifier in compatiblePackageIds }
}

/**
 * Determine the current plan tier based on subscription status
 * @return The current plan tier or null if no active plan
 */
fun SubscriptionStatus.currentPlanTier(): SubscriptionTier? {
    // Checked from highest tier down, so if several flags are true the highest tier wins.
    return when {
        isPro -> SubscriptionTier.Pro
        isGrowth -> SubscriptionTier.Growth
        isStarter -> SubscriptionTier.Starter
        else -> null
    }
}

/**
 * Get the numeric rank of a subscription tier (for comparison)
 * @return 0 for Starter, 1 for Growth, 2 for Pro
 */
fun SubscriptionTier.rank(): Int = when (this) {
    // Higher rank means higher tier.
    SubscriptionTier.Starter -> 0
    SubscriptionTier.Growth -> 1
    SubscriptionTier.Pro -> 2
}
