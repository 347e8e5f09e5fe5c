/*
 * Creates a ProductObserverImpl for Koin whose only dependency is the ProductLocalRepository
 * resolved from the calling scope. Resolution parameters are ignored.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.domain.repositories.sqldelight.ProductLocalRepository
import com.garmenix.project.ui.screens.inventory.product.ProductObserverImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class ProductObserverFactory : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): Any {
        val productLocalRepository = scope.get<ProductLocalRepository>()
        return ProductObserverImpl(productLocalRepository)
    }
}
