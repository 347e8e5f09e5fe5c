package com.garmenix.project.ui.screens.onboarding

/**
 * A single beat in a guided tour.
 *
 * - `title` — short headline.
 * - `description` — the step's body text.
 * - `target` — optional spotlight target, one of the `*_TARGET` keys
 *   (e.g. [DASHBOARD_STOCK_TRACKER_TARGET]).
 * - `actionLabel` + `onAction` — optional inline action for the step.
 */
data class TourStep(
    val title: String,
    val description: String,
    val target: String? = null,
    val actionLabel: String? = null,
    val onAction: (() -> Unit)? = null,
)
