/*
 * Sealed actions the help-tips screen can send, so a when over them can be exhaustive; object
 * cases carry no data, and data classes carry their inputs.
 */
package com.garmenix.project.ui.screens.helptips

import com.garmenix.project.ui.screens.onboarding.TourScreen
import com.garmenix.project.ui.utils.UiAction

sealed interface HelpTipsAction : UiAction {
    data class Load(val userId: String) : HelpTipsAction
    data class SetTipsEnabled(val enabled: Boolean) : HelpTipsAction
    data class Replay(val screen: TourScreen) : HelpTipsAction
    data object ResetAll : HelpTipsAction
    data object ConsumeEvent : HelpTipsAction
}
