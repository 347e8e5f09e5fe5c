/*
 * Builds an OrderRealtimeObserverImpl for Koin from OrderQueryUseCase and three sqldelight local
 * repositories, for orders, payments and order returns. All four are resolved from the given
 * scope, and the parameters holder goes unused.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.domain.repositories.sqldelight.OrderLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.OrderReturnLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.PaymentLocalRepository
import com.garmenix.project.domain.usecases.OrderQueryUseCase
import com.garmenix.project.ui.screens.orders.OrderRealtimeObserverImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * The (Scope, ParametersHolder) signature matches the shape of a Koin definition lambda, so an
 * instance of this class can be used wherever such a lambda is expected.
 */
internal class OrderRealtimeObserverImplFactory : (Scope, ParametersHolder) -> OrderRealtimeObserverImpl {
    override fun invoke(scope: Scope, parameters: ParametersHolder): OrderRealtimeObserverImpl {
        return OrderRealtimeObserverImpl(
            orderLocal = scope.get<OrderLocalRepository>(),
            paymentLocal = scope.get<PaymentLocalRepository>(),
            orderReturnLocal = scope.get<OrderReturnLocalRepository>(),
            orderQueryUseCase = scope.get<OrderQueryUseCase>(),
        )
    }
}
