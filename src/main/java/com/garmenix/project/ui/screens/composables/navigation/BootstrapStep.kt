package com.garmenix.project.ui.screens.composables.navigation

/**
 * Holds a step's title and subtitle with its Float threshold.
 */
internal data class BootstrapStep(val title: String, val subtitle: String, val threshold: Float)
