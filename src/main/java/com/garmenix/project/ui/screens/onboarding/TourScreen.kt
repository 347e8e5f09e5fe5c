package com.garmenix.project.ui.screens.onboarding

/**
 * Catalog of every screen that has a guided-tour overlay.
 *
 * Each [key] identifies the screen's tour seen-state; [title] is its
 * display name.
 */
enum class TourScreen(val key: String, val title: String) {
    /**
     * Changing a key leaves seen-state stored under the old key, so that screen's tour shows
     * again.
     */
    DASHBOARD("dashboard_v2", "Dashboard"),
    CATALOG("catalog_v2", "Catalog"),
    CATALOG_SALE("catalog_sale", "Catalog · during a sale"),
    CATALOG_EMPTY("catalog_empty", "Catalog · before you have items"),
    ORDERS("orders", "Orders"),
    INVENTORY("inventory_v2", "Inventory"),
    PROFILE("profile", "Profile");

    companion object {
        /**
         * Every key in declaration order, which pullTourTips sends in a single pull.
         */
        val keys: List<String> = entries.map { it.key }
    }
}
