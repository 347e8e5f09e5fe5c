/*
 * Holds one feature tip's text, action, required plan and priority as immutable values.
 */
package com.garmenix.project.domain.models

data class FeatureTipDomain(
    val id: String,
    val title: String,
    val body: String,
    val action: FeatureTipAction,
    val requires: FeatureTipPlan,
    val priority: Int,
)
