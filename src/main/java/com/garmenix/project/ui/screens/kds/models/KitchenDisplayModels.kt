/*
 * Turns domain orders into kitchen display tickets. Each order's status picks a station, and its
 * age in minutes picks an urgency and an elapsed label. Its items become display lines and
 * progress notes. buildKitchenTickets drops orders that have no timestamp and sorts the rest.
 * matchesStation then filters the sorted list, with All matching every ticket.
 */
package com.garmenix.project.ui.screens.kds.models

import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.OrderItemDomain
import com.garmenix.project.domain.models.supabase.OrderStatus
import com.garmenix.project.domain.utils.formatQuantity

/**
 * Every ticket is rated against the same nowMillis passed in by the caller. Sorting by rank first
 * puts a Hot ticket at 20 minutes ahead of an Amber one at 15.
 */
internal fun buildKitchenTickets(
    orders: List<OrderDomain>,
    nowMillis: Long
): List<KitchenTicket> =
    orders.asSequence()
        .mapNotNull { order -> order.toKitchenTicket(nowMillis) }
        // Most urgent first, then longest waiting, then by ticket number.
        .sortedWith(
            compareByDescending<KitchenTicket> { it.urgency.rank() }
                .thenByDescending { it.elapsedMinutes }
                .thenBy { it.ticketNumber }
        )
        .toList()

internal fun KitchenTicket.matchesStation(station: KitchenStation): Boolean =
    station == KitchenStation.All || station == this.station

/**
 * Returns null only when both createdAt and updatedAt are null, so those orders never reach the
 * board.
 */
private fun OrderDomain.toKitchenTicket(nowMillis: Long): KitchenTicket? {
    val station = when (status) {
        OrderStatus.ACTIVE -> KitchenStation.Pending
        OrderStatus.DRAFT -> KitchenStation.Preparing
        OrderStatus.COMPLETED -> KitchenStation.Ready
    }
    // createdAt wins, and updatedAt is only the fallback source of waiting time.
    val sourceInstant = createdAt ?: updatedAt ?: return null

    val createdMillis = sourceInstant.toEpochMilliseconds()
    // A future timestamp clamps to zero rather than giving negative minutes. Integer division
    // floors, so 125,000 ms is 2 minutes.
    val elapsedMillis = (nowMillis - createdMillis).coerceAtLeast(0L)
    val elapsedMinutes = elapsedMillis / 60_000L
    val urgency = elapsedMinutes.toUrgency()

    // Example: orderId "ab12cd34" gives "CD34", shown as "T-CD34", while a blank id gives "0000".
    val ticketNumber = orderId.takeLast(4).ifBlank { "0000" }.uppercase()
    // A table number takes precedence, then a non-blank customer name, then the last six id
    // characters.
    val tableLabel = tableNumber?.let { "Table $it" }
        ?: customerName?.takeIf { it.isNotBlank() }
        ?: "Order ${orderId.takeLast(6).ifBlank { "------" }}"

    // Items with blank names are skipped, and the placeholder keeps at least one line on every
    // ticket.
    val lines = items.mapNotNull { it.toKitchenLine() }
        .ifEmpty { listOf("No line items") }
    val notes = items.mapNotNull { it.kitchenNoteLine() }

    val actionLabel = when (station) {
        KitchenStation.Pending -> "Start Cooking"
        KitchenStation.Preparing -> "Mark Ready"
        KitchenStation.Ready -> "Waiting for pickup"
        KitchenStation.All -> "Start Cooking"
    }

    return KitchenTicket(
        orderId = orderId,
        ticketNumber = "T-$ticketNumber",
        station = station,
        stationLabel = station.label,
        tableLabel = tableLabel,
        elapsedLabel = elapsedMinutes.elapsedText(),
        elapsedMinutes = elapsedMinutes,
        urgency = urgency,
        itemLines = lines,
        noteLines = notes,
        actionLabel = actionLabel,
        showCheckIcon = station == KitchenStation.Ready,
    )
}

private fun OrderItemDomain.toKitchenLine(): String? {
    // A quantity of exactly 1.0 is written directly, and any other amount goes through
    // formatQuantity.
    val qty = if (quantity == 1.0) "1x" else "${formatQuantity(quantity)}x"
    val label = name.trim()
    if (label.isBlank()) return null
    return "$qty $label"
}

private fun OrderItemDomain.kitchenNoteLine(): String? {
    // Negative progress counts as none.
    val processed = processedQuantity.coerceAtLeast(0.0)
    // Fully processed items get no note. Partly started items report their progress, and untouched
    // items fall back to a portion note only when unitQuantity is positive.
    if (isProcessed && processed >= quantity) return null
    if (processed > 0.0) {
        return "${formatQuantity(processed)} of ${formatQuantity(quantity)} already started"
    }

    return unitQuantity
        ?.takeIf { it > 0.0 }
        ?.let { "portion x$it" }
}

private fun Long.toUrgency(): KitchenUrgency =
    when {
        // Thresholds are in whole minutes: 0–7 is Calm, 8–15 is Amber, and 16 or more is Hot, so
        // 10 minutes is Amber.
        this < 8L -> KitchenUrgency.Calm
        this < 16L -> KitchenUrgency.Amber
        else -> KitchenUrgency.Hot
    }

/**
 * Higher numbers mean more urgent, which the descending sort relies on.
 */
private fun KitchenUrgency.rank(): Int =
    when (this) {
        KitchenUrgency.Calm -> 0
        KitchenUrgency.Amber -> 1
        KitchenUrgency.Hot -> 2
    }

/**
 * Values under one read "just now". From 60 on, whole hours come from integer division, so 135
 * minutes reads "2 h".
 */
private fun Long.elapsedText(): String =
    when {
        this < 1L -> "just now"
        this < 60L -> "$this min"
        this < 24L * 60L -> "${this / 60L} h"
        else -> "${this / 60L} h"
    }
