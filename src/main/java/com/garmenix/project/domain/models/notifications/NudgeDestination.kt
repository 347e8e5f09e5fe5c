/*
 * Turns a nudge's raw destination text into an app screen constant, without failing on absent or
 * unrecognised values.
 */
package com.garmenix.project.domain.models.notifications

/**
 * Screens a nudge can point to, looked up by [name] through [fromRaw].
 */
enum class NudgeDestination {
    SUBSCRIPTION,
    CATALOG,
    ORDERS,
    INVENTORY,
    DASHBOARD,
    PROFILE,
    FEEDBACK,
    ADD_EXPENSE,
    ADD_PRODUCT,
    ADD_CATEGORY,
    CUSTOMER_SETTINGS,
    STORE_SETTINGS,
    RECEIPT_SETTINGS,
    PRINTER_SETTINGS,
    RETURN_RULES,
    ACCOUNTS,
    USER_MANAGEMENT,
    NOTIFICATIONS,
    STOCK_TRACKER,
    PRODUCT_INSIGHTS,
    STORE_CREDIT,
    RESTOCK,
    SUPPLIERS,
    REGULAR_ORDERS,
    AUTH_SETTINGS;

    companion object {
        /**
         * Compares raw with each entry's exact, case-sensitive name; null or unknown text returns
         * null, where valueOf would throw.
         */
        fun fromRaw(raw: String?): NudgeDestination? =
            entries.firstOrNull { it.name == raw }
    }
}
