package com.garmenix.project.ui.screens.storesettings.models

/**
 * Who a section applies to: every till (`BUSINESS`) or only this device (`DEVICE`).
 */
enum class StoreSettingsScope(val label: String) {
    /**
     * Labels are display text; compare scopes by entry, not by label.
     */
    BUSINESS("All tills"),
    DEVICE("This device"),
}
