/*
 * Passes each dashboard action straight to the screen model's onAction, so the model can be handed
 * around as a plain callback.
 */
package com.garmenix.project.ui.screens.admin

internal class AdminDashboardActionHandler(
    private val model: AdminDashboardScreenModel
) : (AdminDashboardAction) -> Unit {
    override fun invoke(action: AdminDashboardAction) {
        model.onAction(action)
    }
}
