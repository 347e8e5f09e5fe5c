package com.garmenix.project.data.repositories.remote.di

import com.garmenix.project.data.repositories.remote.RawMaterialRepositoryImpl
import com.garmenix.project.sources.remote.supabase.storage.rawmaterial.RawMaterialNetworkDataSource
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Raw Material Repository Factory: Creates the Raw Material remote repository.
 */
val rawMaterialRepositoryFactory = {scope: Scope, _: ParametersHolder ->
   RawMaterialRepositoryImpl(
      rawMaterialNetworkDataSource = scope.get<RawMaterialNetworkDataSource>()
   )
}
