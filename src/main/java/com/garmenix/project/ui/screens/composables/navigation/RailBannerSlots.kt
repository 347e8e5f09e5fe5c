package com.garmenix.project.ui.screens.composables.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Composable slot that renders the shell banners inside the rail layouts; `stacked` selects
 * whether the banners are stacked.
 *
 * Null when no provider is installed.
 */
val LocalRailBannerContent: ProvidableCompositionLocal<(@Composable (stacked: Boolean) -> Unit)?> =
    staticCompositionLocalOf { null }
