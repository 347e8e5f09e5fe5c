/*
 * Adapts the screen model's handleError into a plain function from an error message to Unit.
 */
package com.garmenix.project.ui.screens.business

internal class BusinessScreenModelCreateBusinessErrorHandler(
    private val screenModel: BusinessScreenModel,
) : (String) -> Unit {
    override fun invoke(message: String) {
        screenModel.handleError(message)
    }
}
