/*
 * Pairs one tour screen with a flag saying whether it has been seen.
 */
package com.garmenix.project.ui.screens.helptips

import com.garmenix.project.ui.screens.onboarding.TourScreen

data class HelpTipsScreenStatus(
    val screen: TourScreen,
    val isSeen: Boolean
)
