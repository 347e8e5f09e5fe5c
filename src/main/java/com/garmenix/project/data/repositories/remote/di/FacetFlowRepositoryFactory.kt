package com.garmenix.project.data.repositories.remote.di

import com.garmenix.project.data.repositories.remote.FacetFlowRepositoryImpl
import com.garmenix.project.sources.remote.supabase.storage.facet.FacetFlowStorage
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Factory for creating instances of [FacetFlowRepositoryImpl].
 *
 * This class is used by Koin to construct the repository. The repository
 * depends on a [FacetFlowStorage] instance, which is retrieved from the
 * provided [Scope]. The [ParametersHolder] input is ignored by this factory.
 *
 * ### Responsibilities:
 * - Resolves [FacetFlowStorage] from the DI [Scope].
 * - Constructs and returns a [FacetFlowRepositoryImpl] with the resolved storage.
 */
class FacetFlowRepositoryFactory : (Scope, ParametersHolder) -> Any {
    /**
     * Creates a [FacetFlowRepositoryImpl] instance.
     *
     * @param scope The DI [Scope] from which dependencies are resolved.
     * @param parametersHolder The [ParametersHolder] (ignored in this factory).
     * @return A new [FacetFlowRepositoryImpl] instance.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): Any {
        // The storage is looked up on every call rather than cached in this factory, so each
        // invocation gets whatever the scope yields at that moment. A missing FacetFlowStorage
        // definition makes Koin throw instead of returning a repository.
        return FacetFlowRepositoryImpl(
            scope.get<FacetFlowStorage>()
        )
    }
}
