/*
 * Koin definition creating a FieldValidationUseCase without dependencies, which the authentication
 * and user screen model factories both resolve.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.domain.usecases.FieldValidationUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class FieldValidationUseCaseFactory : (Scope, ParametersHolder) -> Any {
    override fun invoke(scope: Scope, it: ParametersHolder) = FieldValidationUseCase()
}
