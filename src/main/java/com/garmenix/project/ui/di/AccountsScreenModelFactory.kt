/*
 * Builds an AccountsScreenModel for Koin by pulling each of its seven collaborators out of the
 * calling scope with get and passing them by name. The factory keeps no state, so every invocation
 * yields a fresh screen model wired to whatever the scope resolves at that moment.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.RetryManager
import com.garmenix.project.domain.repositories.SubscriptionRepository
import com.garmenix.project.domain.repositories.sqldelight.CashLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.CreditLedgerLocalRepository
import com.garmenix.project.domain.usecases.money.MoneyInHandUseCase
import com.garmenix.project.ui.screens.accounts.AccountsAnalyticsUseCase
import com.garmenix.project.ui.screens.accounts.AccountsScreenModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class AccountsScreenModelFactory : Function2<Scope, ParametersHolder, Any> {
    /**
     * The parameters holder is never read, and a missing definition for any requested type makes
     * get throw before the model is built.
     */
    override fun invoke(factory: Scope, it: ParametersHolder): Any = AccountsScreenModel(
        analyticsUseCase = factory.get<AccountsAnalyticsUseCase>(),
        retryManager = factory.get<RetryManager>(),
        networkMonitor = factory.get<NetworkMonitor>(),
        subscriptionRepository = factory.get<SubscriptionRepository>(),
        moneyInHandUseCase = factory.get<MoneyInHandUseCase>(),
        cashLocal = factory.get<CashLocalRepository>(),
        creditLedgerLocal = factory.get<CreditLedgerLocalRepository>(),
    )
}
