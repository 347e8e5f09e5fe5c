package com.garmenix.project.domain.models.admin

/** A feature label with its visit count. */
data class AdminFeatureFavourite(
    val label: String,
    val visits: Long,
)
