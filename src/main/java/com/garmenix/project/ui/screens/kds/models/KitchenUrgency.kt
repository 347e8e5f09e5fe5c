/*
 * Urgency levels derived from ticket age, with keys and display labels.
 */
package com.garmenix.project.ui.screens.kds.models

enum class KitchenUrgency(
    val key: String,
    val label: String,
) {
    Calm(key = "calm", label = "On Time"),
    Amber(key = "amber", label = "Getting Warm"),
    Hot(key = "hot", label = "Late"),
}
