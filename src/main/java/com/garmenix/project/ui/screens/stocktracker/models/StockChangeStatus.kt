/*
 * Approval states for a stock change; StockChange.counts treats only APPROVED or a null status as
 * moving quantity.
 */
package com.garmenix.project.ui.screens.stocktracker.models

enum class StockChangeStatus(val label: String) {
    PENDING("Waiting for approval"),
    APPROVED("Approved"),
    REJECTED("Rejected"),
    REVERTED("Reverted"),
}
