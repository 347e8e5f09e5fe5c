package com.garmenix.project.ui.screens.composables.navigation

import androidx.compose.ui.graphics.vector.ImageVector

/** A primary rail entry with separate outlined and filled icons. */
internal data class RailNavEntry(val label: String, val outlined: ImageVector, val filled: ImageVector)
