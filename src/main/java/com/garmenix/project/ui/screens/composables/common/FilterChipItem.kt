/*
 * Immutable chip data: an id, a shown label, an optional count and an optional selected color.
 */
package com.garmenix.project.ui.screens.composables.common

import androidx.compose.ui.graphics.Color

data class FilterChipItem(
    val id: String,
    val label: String,
    val count: Int? = null,
    val selectedColor: Color? = null
)
