/*
 * Menu entry data; count and section default to null when omitted.
 */
package com.garmenix.project.ui.screens.admin.composables

internal data class GrowthMenuOption(
    val key: String,
    val label: String,
    val selected: Boolean,
    val count: Int? = null,
    val section: String? = null
)
