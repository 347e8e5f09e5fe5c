package com.garmenix.project.ui.screens.composables.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/** Starts an update check now; a no-op when no provider is installed. */
val LocalAppUpdateAction: ProvidableCompositionLocal<() -> Unit> = staticCompositionLocalOf { {} }

/** Update banner shown above the bottom navigation. Null when no provider is installed. */
val LocalBottomUpdateBannerContent: ProvidableCompositionLocal<(@Composable () -> Unit)?> =
    staticCompositionLocalOf { null }
