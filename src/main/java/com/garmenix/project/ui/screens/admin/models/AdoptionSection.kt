package com.garmenix.project.ui.screens.admin.models

/** A group of metrics with its rows. */
data class AdoptionSection(
    val group: AdoptionGroup,
    val rows: List<AdoptionMetricRow>,
) {
    /** The highest 30-day figure among the rows, or 0 when there are none. */
    val usedThisMonth: Int get() = rows.maxOfOrNull { it.metric.last30d } ?: 0
}
