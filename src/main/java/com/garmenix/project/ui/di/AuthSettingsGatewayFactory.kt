/*
 * Builds an AuthSettingsGatewayImpl for Koin by pulling its AuthSettingsRepository from the given
 * scope. Each invoke returns a new instance, typed as Any to fit the (Scope, ParametersHolder)
 * function signature.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.domain.repositories.AuthSettingsRepository
import com.garmenix.project.ui.screens.authentication.AuthSettingsGatewayImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class AuthSettingsGatewayFactory : (Scope, ParametersHolder) -> Any {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): Any {
        return AuthSettingsGatewayImpl(
            authSettingsRepository = scope.get<AuthSettingsRepository>(),
        )
    }
}
