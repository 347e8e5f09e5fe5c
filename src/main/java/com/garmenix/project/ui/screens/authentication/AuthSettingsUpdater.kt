package com.garmenix.project.ui.screens.authentication

import com.garmenix.project.domain.models.authentication.AuthSettingsDomain

class AuthSettingsUpdater(private val authenticationScreenModel: AuthenticationScreenModel) {
    /**
     * A null settings value resets authSettings in state to the defaults.
     */
    suspend operator fun invoke(settings: AuthSettingsDomain?) {
        // Read before updateState so autoSignOutChanged compares old settings against new.
        val previous = authenticationScreenModel.state.value.authSettings
        val next = settings ?: AuthSettingsDomain()
        authenticationScreenModel.updateState { it.copy(authSettings = next) }
        // Session monitoring only needs a restart when the auto sign-out settings changed
        if (autoSignOutChanged(previous, next)) {
            authenticationScreenModel.restartSessionMonitoring()
        }
    }
}
