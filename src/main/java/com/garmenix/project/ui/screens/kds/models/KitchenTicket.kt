/*
 * A display-ready ticket for one order with preformatted labels; elapsedMinutes and urgency also
 * drive its sort position.
 */
package com.garmenix.project.ui.screens.kds.models

data class KitchenTicket(
    val orderId: String,
    val ticketNumber: String,
    val station: KitchenStation,
    val stationLabel: String,
    val tableLabel: String,
    val elapsedLabel: String,
    val elapsedMinutes: Long,
    val urgency: KitchenUrgency,
    val itemLines: List<String>,
    val noteLines: List<String> = emptyList(),
    val actionLabel: String,
    val showCheckIcon: Boolean = false,
)
