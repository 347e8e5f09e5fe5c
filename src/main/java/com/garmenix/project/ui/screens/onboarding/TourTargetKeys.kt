/*
 * String keys that tie a TourStep to the element it spotlights; TourOverlay looks each one up
 * among registered target bounds and scroll requesters.
 */
package com.garmenix.project.ui.screens.onboarding

// ── Whole-app tour: spotlight target keys ──────────────────────────────

// Orders
internal const val ORDERS_VIEW_TOGGLE_TARGET = "orders.viewToggle"
internal const val ORDERS_EXPORT_TARGET = "orders.export"

// Catalog
internal const val CATALOG_START_SALE_TARGET = "catalog.startSale"
/**
 * Matching is by plain string equality, so a step and its target must use the same constant value.
 */
internal const val CATALOG_SCANNER_SETTINGS_TARGET = "catalog.scannerSettings"
internal const val CATALOG_PRICE_TIER_TARGET = "catalog.priceTier"
internal const val CATALOG_ITEM_TYPE_TARGET = "catalog.itemType"
internal const val CATALOG_CHECKOUT_TARGET = "catalog.checkout"
internal const val CATALOG_BASKET_TARGET = "catalog.basket"

// Dashboard
internal const val DASHBOARD_EXPENSES_TARGET = "dashboard.expenses"
internal const val DASHBOARD_ACCOUNTS_TARGET = "dashboard.accounts"
internal const val DASHBOARD_PRODUCT_INSIGHTS_TARGET = "dashboard.productInsights"
/**
 * A screen-name prefix starts each value, and all the values here differ.
 */
internal const val DASHBOARD_CHART_MODE_TARGET = "dashboard.chartMode"
internal const val DASHBOARD_STOCK_TRACKER_TARGET = "dashboard.stockTracker"
internal const val DASHBOARD_CUSTOMERS_TARGET = "dashboard.customers"

// Inventory
internal const val INVENTORY_ADD_TARGET = "inventory.add"
/**
 * TourOverlay drops a step whose key has no reported bounds when the settle wait ends, instead of
 * showing it without a spotlight.
 */
internal const val INVENTORY_FAB_TARGET = "inventory.fab"
internal const val INVENTORY_SERVICES_TAB_TARGET = "inventory.servicesTab"
internal const val INVENTORY_CATEGORIES_TARGET = "inventory.categories"
internal const val INVENTORY_SUPPLIERS_TARGET = "inventory.suppliers"
internal const val INVENTORY_RESTOCK_TARGET = "inventory.restock"
internal const val INVENTORY_MANAGE_MENU_TARGET = "inventory.manageMenu"
internal const val INVENTORY_SORT_TARGET = "inventory.sort"
