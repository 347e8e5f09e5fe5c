/*
 * Lists the six navigation targets reachable from the dashboard as fixed enum constants.
 */
package com.garmenix.project.ui.screens.composables.dashboard.models

enum class SecureNavigationAction {
    INVENTORY_UPDATES,
    APPROVALS,
    ACCOUNTS,
    PRODUCT_INSIGHTS,
    EXPENSES,
    CUSTOMERS,
}
