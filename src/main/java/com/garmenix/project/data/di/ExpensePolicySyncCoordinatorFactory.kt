/*
 * Builds an ExpensePolicySyncCoordinator from the local and remote expense-policy repositories
 * resolved in the Koin scope. Its Scope-plus-parameters signature matches a Koin definition.
 */
package com.garmenix.project.data.di

import com.garmenix.project.data.sync.ExpensePolicySyncCoordinator
import com.garmenix.project.domain.repositories.sqldelight.ExpensePolicyLocalRepository
import com.garmenix.project.domain.repositories.supabase.ExpensePolicyRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class ExpensePolicySyncCoordinatorFactory : Function2<Scope, ParametersHolder, ExpensePolicySyncCoordinator> {
    /**
     * The local repository comes first and the remote one second, because the constructor takes
     * them by position.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): ExpensePolicySyncCoordinator =
        ExpensePolicySyncCoordinator(
            scope.get<ExpensePolicyLocalRepository>(),
            scope.get<ExpensePolicyRepository>(),
        )
}
