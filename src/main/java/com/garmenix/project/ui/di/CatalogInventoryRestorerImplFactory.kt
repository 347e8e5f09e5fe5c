package com.garmenix.project.ui.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Koin singleton definition of the catalog inventory restorer, backed by the local product,
 * product variant and product update repositories.
 */
class CatalogInventoryRestorerImplFactory : Function2<Scope, ParametersHolder, Any> {
    /**
     * The product, variant and update repositories must all be in the scope. If any definition is
     * missing, get throws and no restorer is built.
     */
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): Any {
        val productLocalRepo =
            scope.get<com.garmenix.project.domain.repositories.sqldelight.ProductLocalRepository>()
        val variantLocalRepo =
            scope.get<com.garmenix.project.domain.repositories.sqldelight.ProductVariantLocalRepository>()
        val updateLocalRepo =
            scope.get<com.garmenix.project.domain.repositories.sqldelight.ProductUpdateLocalRepository>()
        return com.garmenix.project.ui.screens.catalog
            .CatalogInventoryRestorerImpl(productLocalRepo, variantLocalRepo, updateLocalRepo)
    }
}
