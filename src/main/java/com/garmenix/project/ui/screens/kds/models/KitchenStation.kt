/*
 * Ticket stations with keys and display labels; All is a filter choice that matches every ticket.
 */
package com.garmenix.project.ui.screens.kds.models

enum class KitchenStation(
    val key: String,
    val label: String,
) {
    All(key = "all", label = "All Stations"),
    Pending(key = "pending", label = "Pending"),
    Preparing(key = "preparing", label = "Preparing"),
    Ready(key = "ready", label = "Ready"),
}
