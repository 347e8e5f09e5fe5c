package com.garmenix.project.ui.screens.onboarding

import com.garmenix.project.ui.utils.BaseScreenModel

/**
 * Screen model for onboarding: holds the pending [OnboardingEvent] and clears
 * it once the screen has consumed it.
 */
class OnboardingScreenModel :
    BaseScreenModel<OnboardingUiState, OnboardingAction, OnboardingEvent>() {
    override fun initState(): OnboardingUiState = OnboardingUiState()

    override fun onAction(action: OnboardingAction) {
        when (action) {
            // Resetting to null keeps the screen from handling the same event twice.
            OnboardingAction.ConsumeEvent -> updateState { it.copy(event = null) }
        }
    }
}
