/*
 * Builds a FacetFlowMutationUseCaseImpl for Koin from two repositories: one from the supabase
 * package and one from the sqldelight package, both resolved from the given scope. The parameters
 * holder is not read.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.domain.repositories.sqldelight.FacetFlowLocalRepository
import com.garmenix.project.domain.repositories.supabase.FacetFlowRepository
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowMutationUseCaseImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class FacetFlowMutationUseCaseImplFactory : (Scope, ParametersHolder) -> FacetFlowMutationUseCaseImpl {
    override fun invoke(scope: Scope, parameters: ParametersHolder): FacetFlowMutationUseCaseImpl {
        // Both lookups run before the constructor. If either type has no binding, scope.get throws
        // and no instance is created.
        return FacetFlowMutationUseCaseImpl(
            facetFlowRepository = scope.get<FacetFlowRepository>(),
            facetFlowLocalRepository = scope.get<FacetFlowLocalRepository>(),
        )
    }
}
