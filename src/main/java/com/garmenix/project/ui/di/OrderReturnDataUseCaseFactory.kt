/*
 * Constructs an OrderReturnDataUseCaseImpl over five local repositories covering return policies,
 * order returns, products, orders and the credit ledger. invoke pulls each from the Koin scope by
 * type and passes them by name, returning the instance as Any for the caller to cast.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.domain.repositories.sqldelight.CreditLedgerLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.OrderLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.OrderReturnLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ReturnPolicyLocalRepository
import com.garmenix.project.domain.usecases.OrderReturnDataUseCaseImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class OrderReturnDataUseCaseFactory : (Scope, ParametersHolder) -> Any {
    /**
     * All five types must be defined in the scope before this runs, or resolution fails.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): Any =
        OrderReturnDataUseCaseImpl(
            returnPolicyLocal = scope.get<ReturnPolicyLocalRepository>(),
            orderReturnLocal = scope.get<OrderReturnLocalRepository>(),
            productLocal = scope.get<ProductLocalRepository>(),
            orderLocal = scope.get<OrderLocalRepository>(),
            ledgerLocal = scope.get<CreditLedgerLocalRepository>(),
        )
}
