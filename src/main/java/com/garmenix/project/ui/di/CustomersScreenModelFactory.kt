/*
 * Creates a CustomersScreenModel from four dependencies looked up in a Koin scope and ignores any
 * passed parameters.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.domain.repositories.sqldelight.CustomerLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.RegularOrderLocalRepository
import com.garmenix.project.domain.usecases.CustomerSummaryUseCase
import com.garmenix.project.ui.screens.customers.CustomersScreenModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class CustomersScreenModelFactory : Function2<Scope, ParametersHolder, Any> {
    /**
     * Each scope.get is typed. Putting these arguments out of constructor order therefore fails to
     * compile instead of wiring in the wrong object.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): Any {
        // Returns a separate model on every call.
        return CustomersScreenModel(
            scope.get<CustomerSummaryUseCase>(),
            scope.get<CustomerLocalRepository>(),
            scope.get<RegularOrderLocalRepository>(),
            scope.get<BackgroundSyncManager>(),
        )
    }
}
