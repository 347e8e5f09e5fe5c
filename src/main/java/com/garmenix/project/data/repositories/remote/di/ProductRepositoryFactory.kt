package com.garmenix.project.data.repositories.remote.di

import com.garmenix.project.data.repositories.remote.product.ProductRepositoryImpl
import com.garmenix.project.sources.remote.supabase.storage.product.ProductBatchNetworkDataSource
import com.garmenix.project.sources.remote.supabase.storage.product.ProductItemNetworkDataSource
import com.garmenix.project.sources.remote.supabase.storage.product.ProductUpdatesNetworkDataSource
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Product Repository Factory: Creates the Product remote repository.
 */
val productRepositoryFactory = {scope: Scope, _: ParametersHolder ->
   ProductRepositoryImpl(
      productItemNetworkDataSource = scope.get<ProductItemNetworkDataSource>(),
      productBatchNetworkDataSource = scope.get<ProductBatchNetworkDataSource>(),
      productUpdatesNetworkSource = scope.get<ProductUpdatesNetworkDataSource>()
   )
}
