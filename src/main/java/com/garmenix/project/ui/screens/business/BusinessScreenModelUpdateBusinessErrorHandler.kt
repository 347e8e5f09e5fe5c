/*
 * Forwards an update error message to the screen model's handleError, as a function from String to
 * Unit.
 */
package com.garmenix.project.ui.screens.business

internal class BusinessScreenModelUpdateBusinessErrorHandler(
    private val screenModel: BusinessScreenModel,
) : (String) -> Unit {
    override fun invoke(message: String) {
        screenModel.handleError(message)
    }
}
