/*
 * Groups an icon, accent color, title and subtitle for showing one plan status.
 */
package com.garmenix.project.ui.screens.profile.composables

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class PlanStatusVisual(
    val icon: ImageVector,
    val accentColor: Color,
    val title: String,
    val subtitle: String,
)
