package com.garmenix.project.ui.screens.authentication

// Reports the offline block through the screen model's error handling.
internal class OfflineCheckCallback(
    private val model: AuthenticationScreenModel
) : (String) -> Unit {
    /**
     * Receives the offline-block message and shows it as a screen error.
     */
    override fun invoke(message: String) {
        model.handleError(message)
    }
}
