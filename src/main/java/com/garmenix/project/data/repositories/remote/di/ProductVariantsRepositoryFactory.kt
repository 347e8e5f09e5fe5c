package com.garmenix.project.data.repositories.remote.di

import com.garmenix.project.data.repositories.remote.product.ProductVariantsRepositoryImpl
import com.garmenix.project.sources.remote.supabase.storage.product.ProductVariantNetworkDataSource
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Factory class responsible for creating instances of [ProductVariantsRepositoryImpl].
 *
 * This factory uses the [ProductVariantNetworkDataSource] provided via dependency injection
 * to construct a [ProductVariantsRepositoryImpl] instance.
 *
 * It is intended to be used by Koin's dependency injection framework.
 */
class ProductVariantsRepositoryFactory : (Scope, ParametersHolder) -> Any {

    /**
     * Invokes the factory to create and return a [ProductVariantsRepositoryImpl].
     *
     * @param scope The current [Scope] containing the necessary dependencies.
     * @param parametersHolder Parameters provided by Koin (unused).
     * @return A new instance of [ProductVariantsRepositoryImpl] typed as [Any].
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): Any {
        // The lookup key is exactly ProductVariantNetworkDataSource, with a singular name, as the
        // constructor takes. A definition registered under any other type is not found, and get
        // throws.
        return ProductVariantsRepositoryImpl(
            scope.get<ProductVariantNetworkDataSource>()
        )
    }
}
