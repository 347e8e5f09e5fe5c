package com.garmenix.project.ui.screens.stocktracker.models

data class WriteOffSummary(
    val units: Double,
    val value: Double,
    val count: Int,
    /** reason name → amount; the first entry is the top reason. */
    val byReason: List<Pair<String, Double>>
) {
    /**
     * Null when byReason is empty, as in Empty, not an empty string.
     */
    val topReason: String? get() = byReason.firstOrNull()?.first

    companion object {
        val Empty = WriteOffSummary(0.0, 0.0, 0, emptyList())
    }
}
