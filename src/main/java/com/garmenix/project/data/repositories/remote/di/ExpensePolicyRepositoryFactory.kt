/*
 * Koin definition that wires an ExpensePolicyRepositoryImpl to the ExpensePolicyNetworkDataSource
 * resolved from the requesting scope; the ParametersHolder argument is accepted but never read.
 */
package com.garmenix.project.data.repositories.remote.di

import com.garmenix.project.data.repositories.remote.ExpensePolicyRepositoryImpl
import com.garmenix.project.sources.remote.supabase.storage.expense.ExpensePolicyNetworkDataSource
import org.koin.core.parameter.ParametersHolder

internal val expensePolicyRepositoryFactory = { scope: org.koin.core.scope.Scope, _: ParametersHolder ->
    ExpensePolicyRepositoryImpl(
        network = scope.get<ExpensePolicyNetworkDataSource>()
    )
}
