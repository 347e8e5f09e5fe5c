/*
 * Produces a FacetFlowObserverImpl whose only dependency is the FacetFlowLocalRepository from the
 * Koin scope. Unlike the category fetcher factory, it passes no remote repository.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.domain.repositories.sqldelight.FacetFlowLocalRepository
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowObserverImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class FacetFlowObserverFactory : (Scope, ParametersHolder) -> Any {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): Any {
        return FacetFlowObserverImpl(
            facetFlowLocalRepository = scope.get<FacetFlowLocalRepository>(),
        )
    }
}
