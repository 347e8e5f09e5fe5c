/*
 * Three screen size classes, ordered from COMPACT to EXPANDED, for the orders screens.
 */
package com.garmenix.project.ui.screens.orders.models

enum class ScreenType {
    COMPACT,
    MEDIUM,
    EXPANDED
}
