package com.garmenix.project.ui.screens.productinsights.models

/** Low-margin threshold, in percent. */
const val LOW_MARGIN_PERCENT: Double = 25.0

/**
 * Slow-mover threshold, in days of stock cover.
 */
const val SLOW_COVER_DAYS: Double = 60.0

/**
 * Default reorder level.
 */
const val DEFAULT_REORDER_LEVEL: Int = 5
