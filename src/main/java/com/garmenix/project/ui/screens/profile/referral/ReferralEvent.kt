/*
 * A sealed UiEvent type for the referral screen whose only case carries snackbar text.
 */
package com.garmenix.project.ui.screens.profile.referral

import com.garmenix.project.ui.utils.UiEvent

sealed interface ReferralEvent : UiEvent {
    data class ShowSnackbar(val message: String) : ReferralEvent
}
