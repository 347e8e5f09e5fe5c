/*
 * Turns a Koin scope into a product selling unit repository, building a new repository on each
 * call.
 */
package com.garmenix.project.data.repositories.remote.di

import com.garmenix.project.data.repositories.remote.product.ProductSellingUnitRepositoryImpl
import com.garmenix.project.sources.remote.supabase.storage.product.ProductSellingUnitNetworkDataSource
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Koin definition that builds a [ProductSellingUnitRepositoryImpl] from the
 * [ProductSellingUnitNetworkDataSource] resolved in the current scope.
 */
class ProductSellingUnitRepositoryFactory : (Scope, ParametersHolder) -> Any {
    /**
     * The return type is Any to match Koin's definition signature, and parametersHolder is never
     * read.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): Any {
        // If the scope has no ProductSellingUnitNetworkDataSource definition, scope.get throws and
        // no repository is built.
        return ProductSellingUnitRepositoryImpl(
            scope.get<ProductSellingUnitNetworkDataSource>()
        )
    }
}
