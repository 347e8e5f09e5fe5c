package com.garmenix.project.ui.screens.composables.catalog.components.quicklook

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * Remembers a [ProductQuickLookState] across recompositions.
 */
@Composable
internal fun rememberProductQuickLookState(): ProductQuickLookState = remember { ProductQuickLookState() }
