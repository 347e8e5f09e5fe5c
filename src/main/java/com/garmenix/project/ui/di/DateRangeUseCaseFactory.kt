/*
 * Returns a new DateRangeUseCaseImpl on every call; the constructor takes no arguments, so nothing
 * is resolved from the scope.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.domain.usecases.DateRangeUseCaseImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class DateRangeUseCaseFactory : (Scope, ParametersHolder) -> Any {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): Any {
        return DateRangeUseCaseImpl()
    }
}
