package com.garmenix.project.ui.screens.stocktracker.utils

import com.garmenix.project.ui.screens.stocktracker.models.StockChange
import com.garmenix.project.ui.screens.stocktracker.models.StockChangeStatus

import kotlin.time.Duration.Companion.hours
import kotlin.time.Instant

internal fun StockChange.canDecide(isOwner: Boolean) = isOwner && status == StockChangeStatus.PENDING && requestId != null

// Only the owner may revert a stock-removing entry within 24 hours. Without a request id, the
// entry itself must carry the previous quantity and a reason to be revertible.
internal fun StockChange.canRevert(isOwner: Boolean, now: Instant): Boolean {
    if (!isOwner || !removesStock) return false
    // A null status passes; among reviewed statuses, only approved entries qualify.
    if (status != null && status != StockChangeStatus.APPROVED) return false
    val at = at ?: return false
    // Exactly 24 hours still counts as within the window.
    if (now - at > 24.hours) return false
    return when {
        requestId != null -> true
        else -> update?.previousQuantity != null && !update.reason.isNullOrBlank()
    }
}
