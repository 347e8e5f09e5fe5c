package com.garmenix.project.ui.screens.authentication

import com.garmenix.project.domain.models.authentication.AuthSettingsDomain

class AuthSettingsUpdater(private val authenticationScreenModel: AuthenticationScreenModel) {
    /**
     * A null settings value is stored as-is and clears authSettings in state.
     */
    suspend operator fun invoke(settings: AuthSettingsDomain?) {
        // Read before updateState so autoSignOutChanged compares old settings against new.
        val previous = authenticationScreenModel.state.value.authSettings
        authenticationScreenModel.updateState { it.copy(authSettings = settings) }
        // Session monitoring only needs a restart when the auto sign-out settings changed
        if (autoSignOutChanged(previous, settings)) {
            authenticationScreenModel.restartSessionMonitoring()
        }
    }
}
