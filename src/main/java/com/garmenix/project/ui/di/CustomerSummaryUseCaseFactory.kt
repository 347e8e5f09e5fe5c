/*
 * Creates a CustomerSummaryUseCaseImpl wired to the customer and customer-activity local
 * repositories, both resolved by type from the Koin scope passed to invoke.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.domain.repositories.sqldelight.CustomerActivityLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.CustomerLocalRepository
import com.garmenix.project.domain.usecases.CustomerSummaryUseCaseImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class CustomerSummaryUseCaseFactory : (Scope, ParametersHolder) -> Any {
    /**
     * Named arguments keep the wiring correct even if the constructor's parameter order changes.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): Any =
        CustomerSummaryUseCaseImpl(
            customerLocal = scope.get<CustomerLocalRepository>(),
            activityLocal = scope.get<CustomerActivityLocalRepository>(),
        )
}
