/*
 * Describes a closed set of three subscription tiers. Each tier is a singleton that carries
 * display text, a list of feature lines and two store product identifiers, one monthly and one
 * annual. Because the class is sealed, a `when` over tiers can cover every case without an else
 * branch.
 */
package com.garmenix.project.ui.screens.profile.models

/**
 * Each subclass fixes these values. Every store ID follows a tier:period pattern, for example
 * "growth:annual".
 */
sealed class SubscriptionTier(
    val displayName: String,
    val tagline: String,
    val features: List<String>,
    val storeMonthlyId: String,
    val storeAnnualId: String,
) {
    /**
     * Lowest tier, with six feature lines, including a seven-day history window.
     */
    data object Starter : SubscriptionTier(
        displayName = "Starter",
        tagline = "Perfect for single-owner shops",
        features = listOf(
            "1 operator (owner only)",
            "Sales & basic orders",
            "Basic inventory — products only",
            "Receipt printing",
            "See your last 7 days of orders, expenses, stock changes and insights",
            "Email support",
        ),
        storeMonthlyId = "starter:monthly",
        storeAnnualId  = "starter:annual",
    )

    /**
     * Middle tier. Its list opens with "Everything in Starter", so it does not repeat the lower
     * tier's lines, and it states a 90-day history window.
     */
    data object Growth : SubscriptionTier(
        displayName = "Growth",
        tagline = "Best for growing businesses",
        features = listOf(
            "Everything in Starter",
            "Up to 5 operators with role management",
            "Full inventory — products & raw materials",
            "Supplier & restock management",
            "Accounts & expense tracking",
            "Business performance analytics",
            "Customers, regulars & regular orders",
            "Stock adjustment workflows",
            "CSV export for orders & inventory",
            "Receipt customization",
            "Biometric app lock",
            "Low stock push notifications",
            "See your last 90 days of orders, expenses, stock changes and insights",
            "Priority support",
        ),
        storeMonthlyId = "growth:monthly",
        storeAnnualId  = "growth:annual",
    )

    /**
     * Top tier, which likewise builds on Growth and lists history with no time limit.
     */
    data object Pro : SubscriptionTier(
        displayName = "Pro",
        tagline = "For multi-location businesses",
        features = listOf(
            "Everything in Growth",
            "Unlimited operators",
            "Multi-business management",
            "See all your orders, expenses, stock changes and insights, with no time limit",
            "Advanced analytics & year-over-year insights",
            "Dedicated support + onboarding call",
        ),
        storeMonthlyId = "pro:monthly",
        storeAnnualId  = "pro:annual",
    )
}
