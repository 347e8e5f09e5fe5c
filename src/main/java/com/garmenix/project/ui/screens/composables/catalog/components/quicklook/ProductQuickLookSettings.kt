package com.garmenix.project.ui.screens.composables.catalog.components.quicklook

/**
 * The quick-look feature's own settings: whether it is enabled, and how to turn it off.
 */
data class ProductQuickLookSettings(
    val enabled: Boolean = false,
    val onTurnOff: () -> Unit = {},
)
