/*
 * Fixes the set of settings sections as enum constants, each tying its texts to a
 * StoreSettingsScope and a ScreenViewKey. Declaration order is the order of entries and values().
 * Three sections are business-wide and two are device-only.
 */
package com.garmenix.project.ui.screens.storesettings.models

import com.garmenix.project.domain.models.admin.ScreenViewKey

/**
 * One section of the own-business settings, with its display texts, its [scope]
 * and the permission [viewKey] it requires.
 */
enum class StoreSettingsSection(
    val title: String,
    val subtitle: String,
    val scope: StoreSettingsScope,
    /** Permission required to view the section. */
    val viewKey: ScreenViewKey,
) {
    /**
     * Declared first, so its ordinal is 0.
     */
    RETURNS(
        title = "Returns & refunds",
        subtitle = "Which products customers can bring back",
        scope = StoreSettingsScope.BUSINESS,
        viewKey = ScreenViewKey.SETTINGS_RETURNS,
    ),
    RECEIPTS(
        title = "Receipts & invoices",
        subtitle = "Logo, colours and what customers see",
        scope = StoreSettingsScope.BUSINESS,
        viewKey = ScreenViewKey.SETTINGS_RECEIPTS,
    ),
    /**
     * One of the two DEVICE-scoped sections, together with CATALOG.
     */
    PRINTER(
        title = "Printer & scanner",
        subtitle = "Connect, test print, scanning options",
        scope = StoreSettingsScope.DEVICE,
        viewKey = ScreenViewKey.SETTINGS_PRINTER,
    ),
    CATALOG(
        title = "Catalog",
        subtitle = "How products behave at the till",
        scope = StoreSettingsScope.DEVICE,
        viewKey = ScreenViewKey.SETTINGS_CATALOG,
    ),
    /**
     * Declared last, so its ordinal is 4.
     */
    CUSTOMERS(
        title = "Customers",
        subtitle = "Know who buys from you",
        scope = StoreSettingsScope.BUSINESS,
        viewKey = ScreenViewKey.SETTINGS_CUSTOMERS,
    ),
}
