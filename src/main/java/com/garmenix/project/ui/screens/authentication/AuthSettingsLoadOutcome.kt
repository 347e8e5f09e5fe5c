package com.garmenix.project.ui.screens.authentication

import com.garmenix.project.domain.models.authentication.AuthSettingsDomain

sealed interface AuthSettingsLoadOutcome {
    data class Loaded(val settings: AuthSettingsDomain) : AuthSettingsLoadOutcome
    /** Loading failed with an error other than "not found". */
    data object SilentRetry : AuthSettingsLoadOutcome
    /**
     * The message begins with the step that failed: creating or reloading the defaults.
     */
    data class Failed(val message: String) : AuthSettingsLoadOutcome
}
