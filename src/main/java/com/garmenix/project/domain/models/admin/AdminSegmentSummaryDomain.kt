package com.garmenix.project.domain.models.admin

/**
 * One admin segment: its key, label, description, group and count.
 */
data class AdminSegmentSummaryDomain(
    val key: String,
    val label: String,
    val description: String,
    val group: String,
    val count: Int,
)
