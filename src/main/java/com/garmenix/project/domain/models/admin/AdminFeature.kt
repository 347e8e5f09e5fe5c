/*
 * Lists the admin feature toggles, each pairing a lowercase key with a display label;
 * AdminBusinessDomain keeps a set of these entries in its features field.
 */
package com.garmenix.project.domain.models.admin

/**
 * A feature toggle, with its storage key and display label.
 */
enum class AdminFeature(val key: String, val label: String) {
    /**
     * Every key here is the constant's name in lowercase, while labels are free text.
     */
    DASHBOARD("dashboard", "Dashboard"),
    CATALOG("catalog", "Catalog"),
    CHECKOUT("checkout", "Checkout"),
    ORDERS("orders", "Orders"),
    INVENTORY("inventory", "Inventory"),
    CATEGORIES("categories", "Categories"),
    SERVICES("services", "Services"),
    VARIANTS("variants", "Variants"),
    EXPENSES("expenses", "Expenses"),
    SUPPLIERS("suppliers", "Suppliers"),
    RESTOCK("restock", "Restock"),
    /**
     * The label does not match the key here: key inventory_tracker displays as Stock tracker.
     */
    INVENTORY_TRACKER("inventory_tracker", "Stock tracker"),
    REPORTS("reports", "Reports"),
    INSIGHTS("insights", "Insights"),
    TEAM("team", "Team"),
    NOTIFICATIONS("notifications", "Notifications"),
    SETTINGS("settings", "Settings"),
    STORE_SETTINGS("store_settings", "Store settings"),
    RECEIPTS("receipts", "Receipts & logo"),
    RETURNS("returns", "Returns"),
    EXCHANGES("exchanges", "Exchanges"),
    RETURN_RULES("return_rules", "Return rules"),
    STORE_CREDIT("store_credit", "Store credit"),
    CASH_COUNT("cash_count", "Cash count"),
    /**
     * Key money_moves displays as Money in hand, so neither value can be derived from the other.
     */
    MONEY_MOVES("money_moves", "Money in hand"),
    CUSTOMERS("customers", "Customers"),
}
