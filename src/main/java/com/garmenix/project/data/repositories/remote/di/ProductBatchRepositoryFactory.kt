package com.garmenix.project.data.repositories.remote.di

import com.garmenix.project.data.repositories.remote.product.ProductBatchRepositoryImpl
import com.garmenix.project.domain.repositories.sqldelight.ProductBatchLocalRepository
import com.garmenix.project.sources.remote.supabase.storage.product.ProductBatchNetworkDataSource
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * A factory responsible for providing a [ProductBatchRepositoryImpl]
 * using Koin dependency injection.
 *
 * This factory composes the repository with:
 * - [ProductBatchNetworkDataSource]: for network-based operations
 * - [ProductBatchLocalRepository]: for local data
 *
 * It is invoked by Koin to inject the required dependencies
 * into a [ProductBatchRepositoryImpl] instance.
 */
class ProductBatchRepositoryFactory : (Scope, ParametersHolder) -> Any {
    /**
     * Parameters passed at injection are ignored, and both sources come from the scope.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): Any {
        // The network source comes first and the local repository second. Both are resolved before
        // construction, so if either is missing Koin throws.
        return ProductBatchRepositoryImpl(
            scope.get<ProductBatchNetworkDataSource>(),
            scope.get<ProductBatchLocalRepository>()
        )
    }
}
