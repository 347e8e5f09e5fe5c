package com.garmenix.project.data.repositories.remote.di

import com.garmenix.project.data.repositories.remote.RestockRequestRepositoryImpl
import com.garmenix.project.sources.remote.supabase.storage.restock.RestockRequestNetworkDataSource
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Restock Request Repository Factory: Creates the Restock Request remote repository.
 */
val restockRequestRepositoryFactory = {scope: Scope, _: ParametersHolder ->
   RestockRequestRepositoryImpl(
      restockRequestNetworkDataSource = scope.get<RestockRequestNetworkDataSource>()
   )
}
