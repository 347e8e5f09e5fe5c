/*
 * Builds a CustomerProfileScreenModel by resolving its five dependencies from a Koin scope in
 * constructor order. The passed parameters are ignored, so every model depends only on what the
 * scope holds.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.domain.repositories.sqldelight.CustomerActivityLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.CustomerLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.RegularOrderLocalRepository
import com.garmenix.project.domain.usecases.CustomerSummaryUseCase
import com.garmenix.project.ui.screens.customers.profile.CustomerProfileScreenModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Has the same shape as a Koin definition lambda with Scope as receiver. The result is typed Any,
 * so whoever calls it has to cast it.
 */
class CustomerProfileScreenModelFactory : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(scope: Scope, params: ParametersHolder): Any {
        // Each call creates a new model. If a type has no binding, scope.get throws before the
        // constructor runs.
        return CustomerProfileScreenModel(
            scope.get<CustomerSummaryUseCase>(),
            scope.get<CustomerActivityLocalRepository>(),
            scope.get<RegularOrderLocalRepository>(),
            scope.get<CustomerLocalRepository>(),
            scope.get<BackgroundSyncManager>(),
        )
    }
}
