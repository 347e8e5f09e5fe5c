package com.garmenix.project.ui.screens.composables.common

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Column definition for a table.
 *
 * @param label display label for the column header
 * @param weight proportional width
 * @param alignEnd whether the column content is right-aligned
 * @param sortable whether this column supports sort interactions
 * @param endPadding extra spacing after this column
 */
data class OraTableColumn(
    val label: String,
    val weight: Float,
    val alignEnd: Boolean = false,
    val sortable: Boolean = false,
    val endPadding: Dp = 0.dp,
)
