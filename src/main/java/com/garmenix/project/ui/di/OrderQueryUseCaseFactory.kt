/*
 * Assembles an OrderQueryUseCaseImpl from the order, payment and order-return local repositories
 * plus an InstantManagerUseCase, all fetched from the Koin scope. Like the other factories here,
 * it is a plain function object that Koin can call with a scope and parameters.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.domain.repositories.sqldelight.OrderLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.OrderReturnLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.PaymentLocalRepository
import com.garmenix.project.domain.usecases.InstantManagerUseCase
import com.garmenix.project.domain.usecases.OrderQueryUseCaseImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class OrderQueryUseCaseFactory : (Scope, ParametersHolder) -> Any {
    /**
     * Arguments are resolved left to right, so a missing definition surfaces at the first type
     * that lacks one.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): Any =
        OrderQueryUseCaseImpl(
            orderLocal = scope.get<OrderLocalRepository>(),
            paymentLocal = scope.get<PaymentLocalRepository>(),
            orderReturnLocal = scope.get<OrderReturnLocalRepository>(),
            instantManagerUseCase = scope.get<InstantManagerUseCase>(),
        )
}
