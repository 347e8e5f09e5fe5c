/*
 * Makes a SessionTimeoutMonitorImpl whose only dependency is the PreferenceRepository from the
 * Koin scope. The wiper and signed-in reporter factories also request this same repository type.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.ui.screens.authentication.SessionTimeoutMonitorImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class SessionTimeoutMonitorFactory : (Scope, ParametersHolder) -> Any {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): Any {
        return SessionTimeoutMonitorImpl(
            preferenceRepository = scope.get<PreferenceRepository>(),
        )
    }
}
