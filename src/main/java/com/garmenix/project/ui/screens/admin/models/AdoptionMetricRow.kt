package com.garmenix.project.ui.screens.admin.models

import com.garmenix.project.domain.models.admin.AdminFeature
import com.garmenix.project.domain.models.admin.AdminFeatureAdoptionDomain

/** One metric inside a section, with its share, nudge target and not-using count. */
data class AdoptionMetricRow(
    val metric: AdminFeatureAdoptionDomain,
    val share: Float,
    val nudgeFeature: AdminFeature?,
    val notUsing: Int,
)
