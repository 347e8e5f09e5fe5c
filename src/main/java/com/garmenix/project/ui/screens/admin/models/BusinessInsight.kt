package com.garmenix.project.ui.screens.admin.models

import com.garmenix.project.domain.models.admin.AdminFeature

/** One insight, with an optional suggested feature. */
data class BusinessInsight(
    val text: String,
    val tone: InsightTone,
    val suggestedFeature: AdminFeature? = null,
)
