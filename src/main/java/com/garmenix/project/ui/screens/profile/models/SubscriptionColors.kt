/*
 * Defines four top-level Compose Color constants, each given as an ARGB hex value.
 */
package com.garmenix.project.ui.screens.profile.models

import androidx.compose.ui.graphics.Color

val Green500 = Color(0xFF22C55E)
val Green50 = Color(0xFFF0FDF4)
val Amber500 = Color(0xFFF59E0B)
val Amber100 = Color(0xFFFEF3C7)
