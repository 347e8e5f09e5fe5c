/*
 * Builds a CategoryUseCaseImpl for Koin; it needs nothing from the scope, and the scope and
 * parameters it receives are ignored.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.domain.usecases.CategoryUseCaseImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class CategoryUseCaseImplFactory : (Scope, ParametersHolder) -> CategoryUseCaseImpl {
    override fun invoke(scope: Scope, parameters: ParametersHolder): CategoryUseCaseImpl {
        // Every call constructs a new instance.
        return CategoryUseCaseImpl()
    }
}
