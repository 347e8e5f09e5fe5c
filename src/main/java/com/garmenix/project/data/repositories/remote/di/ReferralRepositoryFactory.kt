package com.garmenix.project.data.repositories.remote.di

import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.repositories.remote.ReferralRepositoryImpl
import com.garmenix.project.sources.remote.supabase.storage.referral.ReferralNetworkDataSource
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Referral Repository Factory: Creates the Referral remote repository.
 */
val referralRepositoryFactory = {scope: Scope, _: ParametersHolder ->
   ReferralRepositoryImpl(
      remote = scope.get<ReferralNetworkDataSource>(),
      networkMonitor = scope.get<NetworkMonitor>()
   )
}
