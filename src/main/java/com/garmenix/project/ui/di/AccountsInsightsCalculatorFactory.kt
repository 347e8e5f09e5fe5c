/*
 * Builds an AccountsInsightsCalculatorImpl for Koin by resolving its expense filter and profit
 * metrics calculator from the calling scope; the ParametersHolder is ignored, so callers cannot
 * pass construction parameters.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.ui.screens.accounts.AccountsInsightsCalculatorImpl
import com.garmenix.project.ui.screens.accounts.AccountsOrderExpenseFilter
import com.garmenix.project.ui.screens.accounts.AccountsProfitMetricsCalculator
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class AccountsInsightsCalculatorFactory : (Scope, ParametersHolder) -> Any {
    override fun invoke(scope: Scope, it: ParametersHolder): AccountsInsightsCalculatorImpl =
        AccountsInsightsCalculatorImpl(
            orderExpenseFilter = scope.get<AccountsOrderExpenseFilter>(),
            profitMetricsCalculator = scope.get<AccountsProfitMetricsCalculator>(),
        )
}
