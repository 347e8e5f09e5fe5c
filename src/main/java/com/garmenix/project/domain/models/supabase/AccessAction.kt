/*
 * Defines a fixed set of named access actions, with broad MANAGE_ entries placed beside
 * finer-grained actions for orders, inventory, payments, sales, settings, users, suppliers and
 * kitchen.
 */
package com.garmenix.project.domain.models.supabase

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization encodes each constant by its name, so renaming or removing one breaks
 * decoding of values encoded earlier.
 */
@Serializable
enum class AccessAction {

    VIEW_REPORTS,
    MANAGE_ORDERS,

    // Checkout / Orders
    ORDERS_VIEW,
    ORDERS_CREATE,
    ORDERS_UPDATE,
    ORDERS_CANCEL,
    ORDERS_DELETE,
    ORDERS_REFUND,
    ORDERS_DISCOUNT,
    ORDERS_REPRINT_RECEIPT,

    /**
     * Declaration order sets each ordinal, so inserting an entry shifts every later ordinal.
     */
    MANAGE_INVENTORY,

    INVENTORY_RESTOCK,
    INVENTORY_ADJUST_STOCK,
    INVENTORY_ADJUST_PRICES,
    INVENTORY_ADD,
    INVENTORY_UPDATE,
    INVENTORY_DELETE,
    INVENTORY_FULL_EDIT,


    MANAGE_PAYMENTS,

    // Payments / Financial actions
    PAYMENTS_COLLECT,
    PAYMENTS_REFUND,
    PAYMENTS_VOID,
    PAYMENTS_DELETE,
    PAYMENTS_VIEW_REPORTS,

    MANAGE_SALES,

    // Sales / Retail
    SALES_CHECKOUT,
    SALES_DISCOUNT,
    SALES_PRICE_OVERRIDE,
    SALES_HOLD_CART,
    SALES_VOID_CART,
    SALES_RETURN_ITEMS,

    // Settings
    MANAGE_SETTINGS,
    SETTINGS_VIEW,
    SETTINGS_UPDATE_AUTH,
    SETTINGS_UPDATE_PAYMENTS,
    SETTINGS_UPDATE_RECEIPT,
    SETTINGS_UPDATE_BUSINESS,
    MANAGE_BUSINESS,

    // Admin / User management
    MANAGE_USERS,
    USERS_INVITE,
    USERS_EDIT,
    USERS_DISABLE,
    USERS_DELETE,
    USERS_EDIT_PRIVILEGES,

    // Suppliers
    MANAGE_SUPPLIERS,

    // Kitchen
    MANAGE_KITCHEN
}
