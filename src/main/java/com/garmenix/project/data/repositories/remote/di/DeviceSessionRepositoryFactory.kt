package com.garmenix.project.data.repositories.remote.di

import com.garmenix.project.data.repositories.remote.DeviceSessionRepositoryImpl
import com.garmenix.project.sources.remote.supabase.storage.devices.DeviceSessionNetworkDataSource
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Device Session Repository Factory: Creates the Device Session remote repository.
 */
val deviceSessionRepositoryFactory = {scope: Scope, _: ParametersHolder ->
   DeviceSessionRepositoryImpl(
      remote = scope.get<DeviceSessionNetworkDataSource>()
   )
}
