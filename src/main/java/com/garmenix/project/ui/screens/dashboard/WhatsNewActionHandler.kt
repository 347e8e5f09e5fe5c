/*
 * Forwards each what's-new action unchanged to the screen model, giving it the shape of a plain
 * action callback.
 */
package com.garmenix.project.ui.screens.dashboard

import com.garmenix.project.ui.screens.dashboard.whatsnew.WhatsNewAction
import com.garmenix.project.ui.screens.dashboard.whatsnew.WhatsNewScreenModel

private class WhatsNewActionHandler(
    private val screenModel: WhatsNewScreenModel
) : (WhatsNewAction) -> Unit {
    override fun invoke(action: WhatsNewAction) {
        screenModel.onAction(action)
    }
}
