/*
 * A selectable choice with a nullable id, a display label and an optional caption.
 */
package com.garmenix.project.ui.screens.composables.accounts.dashboard

data class FilterOption(
    val id: String?,
    val label: String,
    val caption: String = "",
)
