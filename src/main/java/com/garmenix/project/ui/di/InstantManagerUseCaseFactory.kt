/*
 * Gives Koin a new InstantManagerUseCaseImpl on each invocation and ignores both the scope and the
 * parameters.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.domain.usecases.InstantManagerUseCaseImpl

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class InstantManagerUseCaseFactory : (Scope, ParametersHolder) -> Any {
    override fun invoke(scope: Scope, parameters: ParametersHolder): Any {
        return InstantManagerUseCaseImpl()
    }
}
