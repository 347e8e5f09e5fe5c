/*
 * Builds a ProductInsightsDataUseCaseImpl from the order, order-return, product and facet-flow
 * local repositories, a SubscriptionRepository and an OrderQueryUseCase. Unlike the other
 * dependencies, the OrderQueryUseCase is itself a use case, so its own definition and everything
 * it needs must resolve from the same scope before this instance can be created.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.domain.repositories.SubscriptionRepository
import com.garmenix.project.domain.repositories.sqldelight.FacetFlowLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.OrderLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.OrderReturnLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductLocalRepository
import com.garmenix.project.domain.usecases.OrderQueryUseCase
import com.garmenix.project.domain.usecases.ProductInsightsDataUseCaseImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class ProductInsightsDataUseCaseFactory : (Scope, ParametersHolder) -> Any {
    /**
     * Each call to invoke yields a new ProductInsightsDataUseCaseImpl; the collaborators it
     * receives are whatever the scope returns for each type.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): Any =
        ProductInsightsDataUseCaseImpl(
            orderLocal = scope.get<OrderLocalRepository>(),
            orderReturnLocal = scope.get<OrderReturnLocalRepository>(),
            orderQueryUseCase = scope.get<OrderQueryUseCase>(),
            productLocal = scope.get<ProductLocalRepository>(),
            facetFlowLocal = scope.get<FacetFlowLocalRepository>(),
            subscriptionRepository = scope.get<SubscriptionRepository>(),
        )
}
