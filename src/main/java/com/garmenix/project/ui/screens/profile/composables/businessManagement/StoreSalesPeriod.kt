/*
 * Sales periods a store can show, each with tile and column captions.
 */
package com.garmenix.project.ui.screens.profile.composables.businessManagement

enum class StoreSalesPeriod(val tileLabel: String, val columnLabel: String) {
    THIS_MONTH("Sales this month", "This month"),
    ALL_TIME("Sales all time", "All time"),
}
