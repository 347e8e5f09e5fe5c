/*
 * Actions for OnboardingScreenModel; ConsumeEvent clears the pending event from state.
 */
package com.garmenix.project.ui.screens.onboarding

import com.garmenix.project.ui.utils.UiAction

sealed interface OnboardingAction : UiAction {
    data object ConsumeEvent : OnboardingAction
}
