package com.garmenix.project.data.repositories.remote.di

import com.garmenix.project.data.repositories.remote.product.ProductUpdatesRepositoryImpl
import com.garmenix.project.sources.remote.supabase.storage.product.ProductUpdatesNetworkDataSource
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Factory for creating instances of [ProductUpdatesRepositoryImpl].
 *
 * This factory is used by the Koin dependency injection framework
 * to provide a repository backed by a [ProductUpdatesNetworkDataSource].
 */
class ProductUpdatesRepositoryFactory : (Scope, ParametersHolder) -> Any {
    /**
     * Resolves dependencies and constructs a [ProductUpdatesRepositoryImpl].
     *
     * @param scope The current Koin scope used to resolve dependencies.
     * @param parametersHolder Parameters provided by Koin (unused).
     * @return A new instance of [ProductUpdatesRepositoryImpl] typed as [Any].
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): Any {
        // Only the scope feeds the repository, and arguments supplied at injection time are
        // ignored. If ProductUpdatesNetworkDataSource cannot be resolved, Koin throws and this
        // factory produces nothing.
        return ProductUpdatesRepositoryImpl(
            scope.get<ProductUpdatesNetworkDataSource>()
        )
    }
}
