/*
 * Builds the catalog orders observer for Koin: it resolves the local order and payment
 * repositories and the catalog order hydrator from the given scope. Any passed parameters are
 * ignored.
 */
package com.garmenix.project.ui.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class CatalogOrdersObserverImplFactory : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): Any {
        val orderLocalRepo =
            scope.get<com.garmenix.project.domain.repositories.sqldelight.OrderLocalRepository>()
        val paymentLocalRepo =
            scope.get<com.garmenix.project.domain.repositories.sqldelight.PaymentLocalRepository>()
        // The hydrator is its own Koin definition, so it must be registered in a reachable scope,
        // or this get fails before the observer is built.
        val catalogOrderHydrator = scope.get<com.garmenix.project.ui.screens.catalog.CatalogOrderHydrator>()
        return com.garmenix.project.ui.screens.catalog
            .CatalogOrdersObserverImpl(orderLocalRepo, paymentLocalRepo, catalogOrderHydrator)
    }
}
