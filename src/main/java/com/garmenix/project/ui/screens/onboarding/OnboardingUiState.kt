/*
 * State holding at most one pending event; ConsumeEvent sets it to null.
 */
package com.garmenix.project.ui.screens.onboarding

import com.garmenix.project.ui.utils.UiState

data class OnboardingUiState(
    val event: OnboardingEvent? = null,
) : UiState
