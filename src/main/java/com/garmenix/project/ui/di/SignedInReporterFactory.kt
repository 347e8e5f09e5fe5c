/*
 * Assembles a SignedInReporterImpl from the authentication, preference and nudge repositories plus
 * an FcmTokenProvider. Each is fetched from the Koin scope when invoke is called.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.domain.push.FcmTokenProvider
import com.garmenix.project.domain.repositories.AuthenticationRepository
import com.garmenix.project.domain.repositories.NudgeRepository
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.ui.screens.authentication.SignedInReporterImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class SignedInReporterFactory : (Scope, ParametersHolder) -> Any {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): Any {
        // FcmTokenProvider is resolved the same way as the repositories, so its binding must be
        // present in this scope or construction fails.
        return SignedInReporterImpl(
            authenticationRepository = scope.get<AuthenticationRepository>(),
            preferenceRepository = scope.get<PreferenceRepository>(),
            nudgeRepository = scope.get<NudgeRepository>(),
            fcmTokenProvider = scope.get<FcmTokenProvider>(),
        )
    }
}
