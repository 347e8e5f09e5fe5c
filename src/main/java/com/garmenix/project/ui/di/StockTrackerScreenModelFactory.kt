/*
 * Assembles a StockTrackerScreenModel from five collaborators looked up in the Koin scope:
 * subscription and preference repositories plus use cases for loading data, deciding stock
 * adjustments and mutating products. A new model is returned on each call.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.domain.repositories.SubscriptionRepository
import com.garmenix.project.domain.usecases.StockAdjustmentDecisionUseCase
import com.garmenix.project.domain.usecases.StockTrackerDataUseCase
import com.garmenix.project.ui.screens.inventory.product.ProductMutationUseCase
import com.garmenix.project.ui.screens.stocktracker.StockTrackerScreenModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class StockTrackerScreenModelFactory : Function2<Scope, ParametersHolder, Any> {
    /**
     * Resolution fails with an exception if any of these types has no Koin definition, and the
     * parameters holder goes unused.
     */
    override fun invoke(factory: Scope, it: ParametersHolder): Any = StockTrackerScreenModel(
        subscriptionRepository = factory.get<SubscriptionRepository>(),
        dataUseCase = factory.get<StockTrackerDataUseCase>(),
        decisionUseCase = factory.get<StockAdjustmentDecisionUseCase>(),
        mutationUseCase = factory.get<ProductMutationUseCase>(),
        preferenceRepository = factory.get<PreferenceRepository>(),
    )
}
