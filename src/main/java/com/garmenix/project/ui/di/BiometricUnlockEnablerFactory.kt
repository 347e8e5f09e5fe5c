/*
 * Builds a BiometricUnlockEnabler for Koin by fetching its auth-settings gateway and preference
 * repository from the calling scope.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.ui.screens.authentication.AuthSettingsGateway
import com.garmenix.project.ui.screens.authentication.BiometricUnlockEnabler
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Koin factory for [BiometricUnlockEnabler].
 */
class BiometricUnlockEnablerFactory : Function2<Scope, ParametersHolder, Any> {
    /**
     * Each call looks up both collaborators in the given scope and returns a new enabler typed as
     * Any, so the caller must cast it back.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): Any =
        BiometricUnlockEnabler(
            authSettingsGateway = scope.get<AuthSettingsGateway>(),
            preferenceRepository = scope.get<PreferenceRepository>(),
        )
}
