/*
 * Builds an ExpenseScreenModel for Koin by pulling its eight collaborators from the resolving
 * scope, which the Function2 over Scope and ParametersHolder lets it serve as a definition body.
 * Each call constructs a fresh model, and the supplied parameters are never read.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.RetryManager
import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.domain.repositories.sqldelight.CashLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ExpenseLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ExpensePolicyLocalRepository
import com.garmenix.project.domain.repositories.supabase.ExpenseRepository
import com.garmenix.project.domain.usecases.money.MoneyInHandUseCase
import com.garmenix.project.ui.screens.expense.ExpenseScreenModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class ExpenseScreenModelFactory : Function2<Scope, ParametersHolder, Any> {
    /**
     * Arguments are positional and Kotlin resolves them left to right, so this order must track
     * the constructor's; a type with no Koin definition makes get throw before any model is built.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): Any =
        ExpenseScreenModel(
            scope.get<ExpenseRepository>(),
            scope.get<ExpenseLocalRepository>(),
            scope.get<NetworkMonitor>(),
            scope.get<RetryManager>(),
            scope.get<MoneyInHandUseCase>(),
            scope.get<CashLocalRepository>(),
            scope.get<BackgroundSyncManager>(),
            scope.get<ExpensePolicyLocalRepository>()
        )
}
