package com.garmenix.project.ui.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Koin singleton definition of the checkout stock check, backed by the local product and
 * product variant repositories.
 */
class CheckoutStockCheckImplFactory : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): Any {
        val productLocalRepo =
            scope.get<com.garmenix.project.domain.repositories.sqldelight.ProductLocalRepository>()
        val variantLocalRepo =
            scope.get<com.garmenix.project.domain.repositories.sqldelight.ProductVariantLocalRepository>()
        // Arguments are positional: the product repository goes first, then the variant
        // repository. parameters is unused, so every resolution gets the same inputs.
        return com.garmenix.project.domain.usecases.checkoutstock
            .CheckoutStockCheckImpl(productLocalRepo, variantLocalRepo)
    }
}
