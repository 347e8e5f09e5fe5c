package com.garmenix.project.data.repositories.remote.di

import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.repositories.remote.StoreCreditRepositoryImpl
import com.garmenix.project.domain.repositories.sqldelight.CreditLedgerLocalRepository
import com.garmenix.project.sources.remote.supabase.storage.credit.StoreCreditNetworkDataSource
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Factory responsible for creating a [StoreCreditRepositoryImpl] with all
 * required dependencies injected from the current Koin scope.
 *
 * ### Resolved Dependencies:
 * - [StoreCreditNetworkDataSource]: Provides network access to store credit data.
 * - [NetworkMonitor]
 * - [CreditLedgerLocalRepository]: Supplies access to a local credit ledger.
 */
class StoreCreditRepositoryFactory : (Scope, ParametersHolder) -> Any {

  /**
   * Creates an instance of [StoreCreditRepositoryImpl] with all required dependencies.
   *
   * @param scope The current Koin scope from which dependencies are resolved.
   * @param parametersHolder Parameters passed into the injection site (not used in this factory).
   * @return A new instance of [StoreCreditRepositoryImpl].
   *
   * @see StoreCreditNetworkDataSource
   * @see NetworkMonitor
   * @see CreditLedgerLocalRepository
   */
  override fun invoke(scope: Scope, parametersHolder: ParametersHolder): Any {
    // Three lookups run in order: data source, network monitor, then local ledger. If any one
    // fails, Koin throws and no repository is returned. Each call builds a new
    // StoreCreditRepositoryImpl, and whether callers share one depends on registration.
    return StoreCreditRepositoryImpl(
        scope.get<StoreCreditNetworkDataSource>(),
        scope.get<NetworkMonitor>(),
        scope.get<CreditLedgerLocalRepository>()
    )
  }
}
