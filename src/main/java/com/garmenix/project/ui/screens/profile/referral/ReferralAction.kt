/*
 * The sealed set of UiAction values the referral screen can dispatch: Refresh and ConsumeEvent.
 */
package com.garmenix.project.ui.screens.profile.referral

import com.garmenix.project.ui.utils.UiAction

sealed interface ReferralAction : UiAction {
    data object Refresh : ReferralAction

    data object ConsumeEvent : ReferralAction
}
