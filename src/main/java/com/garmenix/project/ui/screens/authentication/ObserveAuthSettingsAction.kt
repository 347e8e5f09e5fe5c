/*
 * Holds a business id fixed at construction, and each invoke has the screen model observe that
 * id's auth settings.
 */
package com.garmenix.project.ui.screens.authentication

class ObserveAuthSettingsAction(
    private val authenticationScreenModel: AuthenticationScreenModel,
    private val businessId: String
) {
    suspend operator fun invoke() {
        authenticationScreenModel.observeAuthSettings(businessId)
    }
}
