package com.garmenix.project.domain.usecases

import com.garmenix.project.domain.repositories.SubscriptionStatus

/**
 * Central entitlement checks: operator seat limits and feature access by tier.
 */
object EntitlementUseCase {

    /**
     * Checks whether the given [feature] is allowed for [status].
     * [currentCount] is used for [GatedFeature.AddOperator], [GatedFeature.AddBusiness] and
     * [GatedFeature.CompleteSale] (free-tier daily sale cap); ignored otherwise.
     * When not allowed, [EntitlementResult.upgradeTier] indicates which tier to upgrade to.
     */
    fun check(
        feature: GatedFeature,
        status: SubscriptionStatus,
        currentCount: Int = 0,
    ): EntitlementResult = when (feature) {
        // Read-only tiers: writes to stock levels are denied.
        GatedFeature.InventoryWrite -> allowIf(status.hasFullAccess, upgradeTier = "Starter")
        // Full access skips the cap. Otherwise currentCount is the number of sales already
        // completed that day; with a cap of 10, counts 0 to 9 pass and the 11th sale is blocked.
        GatedFeature.CompleteSale -> if (status.hasFullAccess) EntitlementResult(true, null)
        else allowIf(currentCount < DAILY_SALES_CAP_FREE_TIER, upgradeTier = "Starter")
        GatedFeature.RawMaterials -> allowIf(status.hasGrowthAccess, upgradeTier = "Growth")
        GatedFeature.Expenses -> allowIf(status.hasGrowthAccess, upgradeTier = "Growth")
        GatedFeature.Analytics -> allowIf(status.hasGrowthAccess, upgradeTier = "Growth")
        GatedFeature.Customers -> allowIf(status.hasGrowthAccess, upgradeTier = "Growth")
        // Growth+ features: CSV export, receipt customization, biometric app lock,
        // stock level alerts.
        GatedFeature.CsvExport -> allowIf(status.hasGrowthAccess, upgradeTier = "Growth")
        GatedFeature.ReceiptCustomization -> allowIf(status.hasGrowthAccess, upgradeTier = "Growth")
        GatedFeature.BiometricAppLock -> allowIf(status.hasGrowthAccess, upgradeTier = "Growth")
        GatedFeature.LowStockAlerts -> allowIf(status.hasGrowthAccess, upgradeTier = "Growth")
        GatedFeature.AddOperator -> {
            val limit = operatorSeatLimit(status)
            // Prompt user to the next tier that unlocks more seats (Starter → Growth, Growth → Pro).
            val nextTier = if (limit == STARTER_OPERATOR_LIMIT) "Growth" else "Pro"
            // A null limit means unlimited, so the "Pro" fallback tier is never returned there.
            // With Growth's limit of 5, five existing operators block a sixth.
            allowIf(limit == null || currentCount < limit, upgradeTier = nextTier)
        }
        // The first business is allowed on every tier; any further one needs Pro.
        GatedFeature.AddBusiness -> allowIf(currentCount == 0 || status.hasProAccess, upgradeTier = "Pro")
        // Suppliers (Growth+).
        GatedFeature.Suppliers -> allowIf(status.hasGrowthAccess, upgradeTier = "Growth")
        // Returns (Growth+).
        GatedFeature.Returns -> allowIf(status.hasGrowthAccess, upgradeTier = "Growth")
    }

    /**
     * Returns the maximum operator seats for [status], or null for unlimited (Pro).
     */
    fun operatorSeatLimit(status: SubscriptionStatus): Int? = when {
        // Checked from highest tier down, so when several flags are true, the higher limit wins.
        status.hasProAccess -> null
        status.hasGrowthAccess -> GROWTH_OPERATOR_LIMIT
        else -> STARTER_OPERATOR_LIMIT
    }

    /**
     * upgradeTier is null exactly when allowed.
     */
    private fun allowIf(condition: Boolean, upgradeTier: String): EntitlementResult =
        EntitlementResult(isAllowed = condition, upgradeTier = if (condition) null else upgradeTier)
}
