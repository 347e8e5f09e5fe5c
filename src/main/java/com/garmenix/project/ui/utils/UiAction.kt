package com.garmenix.project.ui.utils

/**
 * Sealed, so implementations must share this package and module, and `when` checks can be
 * exhaustive.
 */
sealed interface UiAction
