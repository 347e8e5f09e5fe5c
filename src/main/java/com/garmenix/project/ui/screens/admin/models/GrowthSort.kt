/*
 * Sort orders for the growth list, each with its display label.
 */
package com.garmenix.project.ui.screens.admin.models

enum class GrowthSort(val label: String) {
    LAST_OPENED("Last opened"),
    NEWEST("Newest"),
    TRIAL_ENDING("Trial ending"),
}
