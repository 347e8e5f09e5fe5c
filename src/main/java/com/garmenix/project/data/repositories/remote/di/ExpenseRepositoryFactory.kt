/*
 * Koin definition that builds an ExpenseRepositoryImpl around the ExpenseStorage taken from the
 * requesting scope, discarding any parameters supplied at injection time.
 */
package com.garmenix.project.data.repositories.remote.di

import com.garmenix.project.data.repositories.remote.ExpenseRepositoryImpl
import com.garmenix.project.sources.remote.supabase.storage.expense.ExpenseStorage
import org.koin.core.parameter.ParametersHolder

internal val expenseRepositoryFactory = { scope: org.koin.core.scope.Scope, _: ParametersHolder ->
    ExpenseRepositoryImpl(
        storage = scope.get<ExpenseStorage>()
    )
}
