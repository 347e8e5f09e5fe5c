package com.garmenix.project.ui.utils

/**
 * Marker for UI event types; each screen declares its own family of events.
 */
interface UiEvent
