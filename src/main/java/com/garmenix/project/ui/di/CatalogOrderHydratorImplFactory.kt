package com.garmenix.project.ui.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Koin singleton definition of the catalog order hydrator, backed by the local order
 * and payment repositories.
 */
class CatalogOrderHydratorImplFactory : Function2<Scope, ParametersHolder, Any> {
    /**
     * Values passed at resolution are ignored. The hydrator is built only from the order and
     * payment repositories found in the scope.
     */
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): Any {
        val orderLocalRepo =
            scope.get<com.garmenix.project.domain.repositories.sqldelight.OrderLocalRepository>()
        val paymentLocalRepo =
            scope.get<com.garmenix.project.domain.repositories.sqldelight.PaymentLocalRepository>()
        return com.garmenix.project.ui.screens.catalog
            .CatalogOrderHydratorImpl(orderLocalRepo, paymentLocalRepo)
    }
}
