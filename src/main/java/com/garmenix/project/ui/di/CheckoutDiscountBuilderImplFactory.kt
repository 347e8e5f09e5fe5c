package com.garmenix.project.ui.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Koin singleton definition of the checkout discount builder, backed by the local
 * product repository.
 */
class CheckoutDiscountBuilderImplFactory : Function2<Scope, ParametersHolder, Any> {
    /**
     * Only the product repository is needed. parameters is unused, so callers cannot pass per-call
     * values to this builder.
     */
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): Any {
        val productLocalRepo =
            scope.get<com.garmenix.project.domain.repositories.sqldelight.ProductLocalRepository>()
        return com.garmenix.project.ui.screens.composables.dialogs.payment
            .CheckoutDiscountBuilderImpl(productLocalRepo)
    }
}
