/*
 * Wraps the screen model's onAction as a plain function, passing each action on unchanged.
 */
package com.garmenix.project.ui.screens.inventory.restock

private class ContentOnActionReference(
    private val screenModel: RestockBuilderScreenModel
) : (RestockBuilderAction) -> Unit {
    override fun invoke(action: RestockBuilderAction) {
        screenModel.onAction(action)
    }
}
