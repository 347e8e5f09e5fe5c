/*
 * Marker for one-off onboarding events, held in OnboardingUiState until consumed.
 */
package com.garmenix.project.ui.screens.onboarding

import com.garmenix.project.ui.utils.UiEvent

interface OnboardingEvent : UiEvent
