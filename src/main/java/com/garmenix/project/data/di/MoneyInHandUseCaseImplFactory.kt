/*
 * Builds a MoneyInHandUseCaseImpl for Koin from seven local repositories resolved from the scope,
 * covering payments, expenses, cash, orders, order returns, the credit ledger and the history
 * window. Control runs straight through: it resolves each dependency by type, then calls the
 * constructor once with them in the order it declares. Nothing is cached here, so the definition's
 * registration decides whether callers share one instance.
 */
package com.garmenix.project.data.di

import com.garmenix.project.domain.repositories.sqldelight.CashLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.CreditLedgerLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ExpenseLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.HistoryWindowLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.OrderLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.OrderReturnLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.PaymentLocalRepository
import com.garmenix.project.domain.usecases.money.MoneyInHandUseCaseImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object MoneyInHandUseCaseImplFactory : Function2<Scope, ParametersHolder, MoneyInHandUseCaseImpl> {
  override fun invoke(scope: Scope, parameters: ParametersHolder): MoneyInHandUseCaseImpl {
    // Lookups happen in the listed order, and the first type without a binding aborts the factory
    // with a Koin exception.
    val paymentLocalRepository: PaymentLocalRepository = scope.get()
    val expenseLocalRepository: ExpenseLocalRepository = scope.get()
    val cashLocalRepository: CashLocalRepository = scope.get()
    val orderLocalRepository: OrderLocalRepository = scope.get()
    val orderReturnLocalRepository: OrderReturnLocalRepository = scope.get()
    val creditLedgerLocalRepository: CreditLedgerLocalRepository = scope.get()
    val historyWindowLocalRepository: HistoryWindowLocalRepository = scope.get()

    // There are seven positional arguments, which must stay aligned with the constructor if its
    // parameter list changes.
    return MoneyInHandUseCaseImpl(
      paymentLocalRepository,
      expenseLocalRepository,
      cashLocalRepository,
      orderLocalRepository,
      orderReturnLocalRepository,
      creditLedgerLocalRepository,
      historyWindowLocalRepository
    )
  }
}
