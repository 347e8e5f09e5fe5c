/*
 * Summarizes feature adoption: grouped sections, headline counts, an optional best row and untried
 * rows.
 */
package com.garmenix.project.ui.screens.admin.models

data class AdoptionOverview(
    val activeBusinesses: Int,
    val sections: List<AdoptionSection>,
    val usedThisWeek: Int,
    val tracked: Int,
    val best: AdoptionMetricRow?,
    val untried: List<AdoptionMetricRow>,
)
