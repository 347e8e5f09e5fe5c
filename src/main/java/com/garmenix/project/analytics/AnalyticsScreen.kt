package com.garmenix.project.analytics

/**
 * Top-router screen keys, reported to analytics as stable snake_case values.
 */
enum class AnalyticsScreen(val key: String) {
    /**
     * Each key is the value analytics receives; changing one changes the reported value.
     */
    DASHBOARD("dashboard"),
    PROFILE("profile"),
    INVENTORY_TRACKER("inventory_tracker"),
    ACCOUNTS("accounts"),
    PRODUCT_INSIGHTS("product_insights"),
}
