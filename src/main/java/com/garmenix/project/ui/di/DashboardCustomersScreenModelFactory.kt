/*
 * Resolves a summary use case, a regular-order repository and a RegularCustomerSpotter from the
 * scope, then hands them to a new DashboardCustomersScreenModel.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.data.customers.RegularCustomerSpotter
import com.garmenix.project.domain.repositories.sqldelight.RegularOrderLocalRepository
import com.garmenix.project.domain.usecases.CustomerSummaryUseCase
import com.garmenix.project.ui.screens.dashboard.customers.DashboardCustomersScreenModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class DashboardCustomersScreenModelFactory : Function2<Scope, ParametersHolder, Any> {
    /**
     * params is never read. If any of the three types lacks a binding in the scope, Koin throws
     * and no model is created.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): Any {
        return DashboardCustomersScreenModel(
            scope.get<CustomerSummaryUseCase>(),
            scope.get<RegularOrderLocalRepository>(),
            scope.get<RegularCustomerSpotter>(),
        )
    }
}
