/*
 * Builds an AccountsAnalyticsUseCaseImpl from four collaborators looked up in a Koin scope: an
 * order-expense filter and the period-series, profit-metrics and insights calculators. As a
 * (Scope, ParametersHolder) -> Any function, it fits where Koin takes a definition lambda.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.ui.screens.accounts.AccountsAnalyticsUseCaseImpl
import com.garmenix.project.ui.screens.accounts.AccountsInsightsCalculator
import com.garmenix.project.ui.screens.accounts.AccountsOrderExpenseFilter
import com.garmenix.project.ui.screens.accounts.AccountsPeriodSeriesCalculator
import com.garmenix.project.ui.screens.accounts.AccountsProfitMetricsCalculator
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class AccountsAnalyticsUseCaseFactory : (Scope, ParametersHolder) -> Any {
    /**
     * The result is typed Any, so callers must cast it; each scope.get resolves by type and fails
     * if no definition for that type is registered.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): Any =
        AccountsAnalyticsUseCaseImpl(
            orderExpenseFilter = scope.get<AccountsOrderExpenseFilter>(),
            periodSeriesCalculator = scope.get<AccountsPeriodSeriesCalculator>(),
            profitMetricsCalculator = scope.get<AccountsProfitMetricsCalculator>(),
            insightsCalculator = scope.get<AccountsInsightsCalculator>(),
        )
}
