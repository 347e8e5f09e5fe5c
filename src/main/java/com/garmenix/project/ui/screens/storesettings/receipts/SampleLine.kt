/*
 * Holds one module-internal item line: name, quantity, unit and line total, with quantity and
 * total as doubles.
 */
package com.garmenix.project.ui.screens.storesettings.receipts

internal data class SampleLine(
    val name: String,
    val qty: Double,
    val total: Double,
    val unit: String,
)
