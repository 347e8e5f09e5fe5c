/*
 * Exposes the screen model's error handler as a (String) -> Unit function, passing each message
 * unchanged.
 */
package com.garmenix.project.ui.screens.authentication

class HandleErrorReference(
    private val authenticationScreenModel: AuthenticationScreenModel
) : (String) -> Unit {
    override fun invoke(message: String) {
        authenticationScreenModel.handleError(message)
    }
}
