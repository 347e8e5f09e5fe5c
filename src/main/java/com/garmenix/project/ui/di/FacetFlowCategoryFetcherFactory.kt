/*
 * Supplies a FacetFlowCategoryFetcherImpl built from the local and remote facet flow repositories
 * and a CategoryUseCase. All three are looked up in the Koin scope at the moment invoke runs.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.domain.repositories.sqldelight.FacetFlowLocalRepository
import com.garmenix.project.domain.repositories.supabase.FacetFlowRepository
import com.garmenix.project.domain.usecases.CategoryUseCase
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowCategoryFetcherImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class FacetFlowCategoryFetcherFactory : (Scope, ParametersHolder) -> Any {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): Any {
        // CategoryUseCase is resolved by its interface type, so whichever implementation the scope
        // binds to that type is the one injected.
        return FacetFlowCategoryFetcherImpl(
            facetFlowLocalRepository = scope.get<FacetFlowLocalRepository>(),
            facetFlowRepository = scope.get<FacetFlowRepository>(),
            categoryUseCase = scope.get<CategoryUseCase>(),
        )
    }
}
