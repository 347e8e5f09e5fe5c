/*
 * Builds a CustomerSyncCoordinator from the local and remote customer repositories plus a
 * SyncRetryGate, all resolved from the Koin scope given to invoke.
 */
package com.garmenix.project.data.di

import com.garmenix.project.data.sync.CustomerSyncCoordinator
import com.garmenix.project.data.sync.retry.SyncRetryGate
import com.garmenix.project.domain.repositories.sqldelight.CustomerLocalRepository
import com.garmenix.project.domain.repositories.supabase.CustomerRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class CustomerSyncCoordinatorFactory : Function2<Scope, ParametersHolder, CustomerSyncCoordinator> {
    /**
     * Each call does fresh scope lookups. Koin's get throws if any of the three types has no
     * definition, so the coordinator is never built with a dependency missing.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): CustomerSyncCoordinator =
        CustomerSyncCoordinator(
            scope.get<CustomerLocalRepository>(),
            scope.get<CustomerRepository>(),
            scope.get<SyncRetryGate>(),
        )
}
