/*
 * Exposes quick-look settings through a static composition local, which falls back to a default
 * ProductQuickLookSettings when no ancestor provides one.
 */
package com.garmenix.project.ui.screens.composables.catalog.components.quicklook

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

val LocalProductQuickLook: ProvidableCompositionLocal<ProductQuickLookSettings> =
    staticCompositionLocalOf { ProductQuickLookSettings() }
