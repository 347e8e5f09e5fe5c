/*
 * Creates an AccountsPeriodSeriesCalculatorImpl for Koin and hands it the
 * AccountsOrderExpenseFilter resolved from the same scope.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.ui.screens.accounts.AccountsOrderExpenseFilter
import com.garmenix.project.ui.screens.accounts.AccountsPeriodSeriesCalculatorImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class AccountsPeriodSeriesCalculatorFactory : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): Any {
        // Koin's get throws when no AccountsOrderExpenseFilter is bound, so the calculator is
        // never built without its filter.
        val orderExpenseFilter = scope.get<AccountsOrderExpenseFilter>()
        return AccountsPeriodSeriesCalculatorImpl(orderExpenseFilter)
    }
}
