package com.garmenix.project.data.repositories.remote.di

import com.garmenix.project.data.repositories.remote.SupplierRemoteRepositoryImpl
import com.garmenix.project.sources.remote.supabase.storage.supplier.SupplierNetworkDataSource
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Supplier Remote Repository Factory: Creates the Supplier remote repository.
 */
val supplierRemoteRepositoryFactory = {scope: Scope, _: ParametersHolder ->
   SupplierRemoteRepositoryImpl(
      supplierNetworkDataSource = scope.get<SupplierNetworkDataSource>()
   )
}
