package com.garmenix.project.ui.utils

// Marker for UI state types.
interface UiState
