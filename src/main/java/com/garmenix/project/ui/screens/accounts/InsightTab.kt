package com.garmenix.project.ui.screens.accounts

/**
 * Four tabs, each with a fixed label; declaration order sets their ordinals.
 */
enum class InsightTab(val label: String) {
    LEAKS("Leaks"), DRIVERS("Drivers"), FLOWS("Flows"), TIERS("Tiers"),
}
