/*
 * Passes each nudge action straight to the screen model's onAction, so the model can be handed
 * around as a plain callback.
 */
package com.garmenix.project.ui.screens.admin

internal class AdminNudgeActionHandler(
    private val model: AdminNudgeScreenModel
) : (AdminNudgeAction) -> Unit {
    override fun invoke(action: AdminNudgeAction) {
        model.onAction(action)
    }
}
