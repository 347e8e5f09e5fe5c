package com.garmenix.project.ui.utils

/**
 * Sealed: every event type lives in this package and module, keeping `when` branches exhaustive.
 */
sealed interface UiEvent
