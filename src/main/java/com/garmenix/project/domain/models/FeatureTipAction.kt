/*
 * Defines twelve feature tip actions: eleven named features plus NONE.
 */
package com.garmenix.project.domain.models

enum class FeatureTipAction {
    CATEGORIES,
    SERVICES,
    SUPPLIERS,
    RESTOCK,
    MPESA,
    STAFF,
    SOCIALS,
    CUSTOMERS,
    AUTH_SETTINGS,
    PRINTER,
    REGULAR_ORDERS,
    NONE;
}
