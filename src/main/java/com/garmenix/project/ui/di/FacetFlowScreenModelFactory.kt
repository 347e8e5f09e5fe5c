/*
 * Builds a FacetFlowScreenModel for Koin by resolving its seven collaborators from the given scope
 * and passing them by position to the constructor. The parameters holder is never read, so values
 * supplied at injection time have no effect.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.RetryManager
import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.domain.usecases.CategoryUseCase
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowCategoryFetcher
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowMutationUseCase
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowObserver
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowScreenModel

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class FacetFlowScreenModelFactory : (Scope, ParametersHolder) -> Any {
    override fun invoke(scope: Scope, parameters: ParametersHolder): Any {
        // Each call constructs a new model. If any of these types has no registration, scope.get
        // throws and no model is returned.
        return FacetFlowScreenModel(
            scope.get<FacetFlowMutationUseCase>(),
            scope.get<FacetFlowObserver>(),
            scope.get<FacetFlowCategoryFetcher>(),
            scope.get<CategoryUseCase>(),
            scope.get<RetryManager>(),
            scope.get<NetworkMonitor>(),
            scope.get<BackgroundSyncManager>(),
        )
    }
}
