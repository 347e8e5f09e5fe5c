/*
 * Maps each screen to a fixed string key and a display label, and turns any key back into readable
 * text. Lookups match the key string exactly, not the entry name. A label need not echo its key:
 * USER_MANAGEMENT shows as "Team".
 */
package com.garmenix.project.domain.models.admin

/**
 * Screen view keys with their display labels.
 */
enum class ScreenViewKey(val key: String, val label: String) {
    DASHBOARD("dashboard", "Dashboard"),
    CATALOG("catalog", "Catalog"),
    ORDERS("orders", "Orders"),
    INVENTORY("inventory", "Inventory"),
    SERVICES("services", "Services"),
    EXPENSES("expenses", "Expenses"),
    SUPPLIERS("suppliers", "Suppliers"),
    RESTOCK("restock", "Restock"),
    INVENTORY_TRACKER("inventory_tracker", "Inventory tracker"),
    ACCOUNTS("accounts", "Accounts"),
    PRODUCT_INSIGHTS("product_insights", "Product insights"),
    USER_MANAGEMENT("user_management", "Team"),
    NOTIFICATIONS("notifications", "Notifications"),
    SETTINGS("settings", "Settings"),
    STORE_SETTINGS("store_settings", "Store settings"),
    SETTINGS_RETURNS("settings_returns", "Returns & refunds settings"),
    SETTINGS_RECEIPTS("settings_receipts", "Receipts & invoices"),
    SETTINGS_PRINTER("settings_printer", "Printer & scanner"),
    SETTINGS_CATALOG("settings_catalog", "Catalog settings"),
    SETTINGS_CUSTOMERS("settings_customers", "Customer settings"),
    STORE_CREDIT("store_credit", "Store credit"),
    MOVEMENTS("movements", "Money movements"),
    CUSTOMERS("customers", "Customers"),
    REFERRALS("referrals", "Referrals");

    /**
     * labelFor never returns null. For example, "settings_printer" gives "Printer & scanner". A
     * key such as "daily_report" that the action registry also returns null for becomes "Daily
     * report", since only underscores are replaced and only the first character is uppercased.
     */
    companion object {
        /**
         * Human label for a key — resolves screen keys, then the action
         * registry, and finally a humanized key as a last resort.
         */
        fun labelFor(key: String): String =
            entries.firstOrNull { it.key == key }?.label
                ?: FeatureActionKey.labelFor(key)
                ?: key.replace('_', ' ').replaceFirstChar { it.uppercase() }
    }
}
