/*
 * Builds a ProductFetchGatewayImpl for Koin from four repositories resolved in the calling scope.
 * Three are local repositories for products, variants and product updates. The fourth is the
 * ProductRepository from the supabase package.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.domain.repositories.sqldelight.ProductLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductUpdateLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductVariantLocalRepository
import com.garmenix.project.domain.repositories.supabase.product.ProductRepository
import com.garmenix.project.ui.screens.inventory.product.ProductFetchGatewayImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class ProductFetchGatewayFactory : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): Any {
        val productLocalRepository = scope.get<ProductLocalRepository>()
        val productVariantLocalRepository = scope.get<ProductVariantLocalRepository>()
        val productUpdateLocalRepository = scope.get<ProductUpdateLocalRepository>()
        val productRepository = scope.get<ProductRepository>()
        // Arguments go by position, so they must keep the constructor's order: the three local
        // repositories first, then ProductRepository.
        return ProductFetchGatewayImpl(
            productLocalRepository,
            productVariantLocalRepository,
            productUpdateLocalRepository,
            productRepository
        )
    }
}
