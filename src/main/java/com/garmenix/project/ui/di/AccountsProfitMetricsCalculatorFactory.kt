/*
 * Koin definition that creates a new AccountsProfitMetricsCalculatorImpl with no dependencies,
 * ignoring both the scope and any passed parameters.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.ui.screens.accounts.AccountsProfitMetricsCalculatorImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class AccountsProfitMetricsCalculatorFactory : (Scope, ParametersHolder) -> Any {
    override fun invoke(scope: Scope, it: ParametersHolder) = AccountsProfitMetricsCalculatorImpl()
}
