/*
 * Names the two time spans a dashboard chart can be shown over.
 */
package com.garmenix.project.ui.screens.composables.dashboard

enum class ChartMode { WEEKLY, MONTHLY }
