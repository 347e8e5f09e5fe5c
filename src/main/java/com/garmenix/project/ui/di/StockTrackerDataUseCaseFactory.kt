/*
 * Produces a StockTrackerDataUseCaseImpl wired to the product-update, stock-adjustment-request and
 * product local repositories plus a SubscriptionRepository, each resolved by type from the Koin
 * scope given to invoke.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.domain.repositories.SubscriptionRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductUpdateLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.StockAdjustmentRequestLocalRepository
import com.garmenix.project.domain.usecases.StockTrackerDataUseCaseImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class StockTrackerDataUseCaseFactory : (Scope, ParametersHolder) -> Any {
    /**
     * The SubscriptionRepository comes from the domain repositories package rather than the
     * sqldelight one, but it is resolved the same way, by type alone with no qualifier.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): Any =
        StockTrackerDataUseCaseImpl(
            productUpdateLocal = scope.get<ProductUpdateLocalRepository>(),
            stockAdjustmentRequestLocal = scope.get<StockAdjustmentRequestLocalRepository>(),
            productLocal = scope.get<ProductLocalRepository>(),
            subscriptionRepository = scope.get<SubscriptionRepository>(),
        )
}
