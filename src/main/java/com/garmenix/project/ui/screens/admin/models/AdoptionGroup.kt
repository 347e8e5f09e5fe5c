/*
 * Sorts admin features into seven named groups, each with a display label, a one-line blurb and
 * the features it covers.
 */
package com.garmenix.project.ui.screens.admin.models

import com.garmenix.project.domain.models.admin.AdminFeature

/**
 * No feature is listed under more than one group, so each feature maps to a single group.
 */
enum class AdoptionGroup(
    val label: String,
    val blurb: String,
    val features: List<AdminFeature>,
) {
    RETURNS(
        "Returns", "Refunds, swaps and the rules behind them",
        listOf(AdminFeature.RETURNS, AdminFeature.EXCHANGES, AdminFeature.RETURN_RULES),
    ),
    /**
     * A group may hold a single feature, as this one and CUSTOMERS do.
     */
    STORE_CREDIT(
        "Store credit", "Credit kept after a return and spent later",
        listOf(AdminFeature.STORE_CREDIT),
    ),
    MONEY(
        "Money in hand", "Cash counts, money moves and expenses",
        listOf(AdminFeature.CASH_COUNT, AdminFeature.MONEY_MOVES, AdminFeature.EXPENSES),
    ),
    /**
     * Groups the stock tracker with reports rather than with restock under SUPPLY.
     */
    REPORTS(
        "Reports", "Accounts, insights and the stock tracker",
        listOf(AdminFeature.REPORTS, AdminFeature.INSIGHTS, AdminFeature.INVENTORY_TRACKER),
    ),
    CUSTOMERS(
        "Customers", "Naming who each order is for, regulars and regular orders",
        listOf(AdminFeature.CUSTOMERS),
    ),
    SUPPLY(
        "Suppliers & restock", "Saving suppliers and asking them for stock",
        listOf(AdminFeature.SUPPLIERS, AdminFeature.RESTOCK),
    ),
    SETUP(
        "Store setup", "Logo on receipts, store settings and staff",
        listOf(AdminFeature.RECEIPTS, AdminFeature.STORE_SETTINGS, AdminFeature.TEAM),
    ),
}
