package com.garmenix.project.data.repositories.remote.di

import com.garmenix.project.data.repositories.remote.OrderReturnRepositoryImpl
import com.garmenix.project.sources.remote.supabase.storage.returns.OrderReturnNetworkDataSource
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Koin definition for creating order return repository implementations.
 *
 * This factory encapsulates the instantiation of [OrderReturnRepositoryImpl],
 * resolving the required [OrderReturnNetworkDataSource] from the Koin scope
 * before creating the repository instance.
 */
class OrderReturnRepositoryFactory : (Scope, ParametersHolder) -> Any {
  /**
   * Creates a new instance of [OrderReturnRepositoryImpl].
   *
   * The [OrderReturnNetworkDataSource] instance is resolved from the current
   * Koin [Scope] prior to constructing the repository implementation.
   *
   * @param scope Current Koin scope used to resolve dependencies of
   *              [OrderReturnRepositoryImpl].
   * @param parametersHolder Parameters provided by the caller (unused).
   * @return A new [OrderReturnRepositoryImpl] instance typed as [Any].
   */
  override fun invoke(scope: Scope, parametersHolder: ParametersHolder): Any {
    // Each call builds a fresh repository, and whether callers share one depends on how this
    // factory is registered. Koin's get throws if no OrderReturnNetworkDataSource definition is
    // reachable from this scope, so no half-wired repository is returned.
    return OrderReturnRepositoryImpl(
        scope.get<OrderReturnNetworkDataSource>()
    )
  }
}
