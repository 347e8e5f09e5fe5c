package com.garmenix.project.ui.utils

/**
 * Marker for UI action types; each screen declares its own sealed family of actions.
 */
interface UiAction
