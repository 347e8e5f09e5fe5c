package com.garmenix.project.ui.screens.authentication

// Forwards an error message to the screen model's handleError.
private class ErrorMessageHandler(
    private val model: AuthenticationScreenModel
) : (String) -> Unit {
    /**
     * Every message goes to handleError unchanged, blank ones included.
     */
    override fun invoke(message: String) {
        model.handleError(message)
    }
}
