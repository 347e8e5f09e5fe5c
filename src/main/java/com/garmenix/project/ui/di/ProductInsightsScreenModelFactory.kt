/*
 * Produces a ProductInsightsScreenModel for Koin, combining the subscription repository with the
 * insights data use case, both taken from the supplied scope.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.domain.repositories.SubscriptionRepository
import com.garmenix.project.domain.usecases.ProductInsightsDataUseCase
import com.garmenix.project.ui.screens.productinsights.ProductInsightsScreenModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class ProductInsightsScreenModelFactory : Function2<Scope, ParametersHolder, Any> {
    /**
     * Parameters passed at injection time are not read.
     */
    override fun invoke(factory: Scope, it: ParametersHolder): Any = ProductInsightsScreenModel(
        subscriptionRepository = factory.get<SubscriptionRepository>(),
        dataUseCase = factory.get<ProductInsightsDataUseCase>(),
    )
}
