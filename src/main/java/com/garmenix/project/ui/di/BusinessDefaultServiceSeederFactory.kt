/*
 * Creates a BusinessDefaultServiceSeederImpl backed by the ProductLocalRepository resolved from
 * the Koin scope. Koin's scope.get throws when no ProductLocalRepository definition is registered,
 * so that binding must exist before this runs.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.domain.repositories.sqldelight.ProductLocalRepository
import com.garmenix.project.ui.screens.business.BusinessDefaultServiceSeederImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class BusinessDefaultServiceSeederFactory : (Scope, ParametersHolder) -> Any {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): Any =
        BusinessDefaultServiceSeederImpl(
            productLocal = scope.get<ProductLocalRepository>(),
        )
}
