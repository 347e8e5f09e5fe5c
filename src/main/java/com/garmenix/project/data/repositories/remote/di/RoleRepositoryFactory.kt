package com.garmenix.project.data.repositories.remote.di

import com.garmenix.project.data.repositories.remote.RoleRepositoryImpl
import com.garmenix.project.domain.repositories.supabase.BusinessRepository
import com.garmenix.project.sources.remote.supabase.storage.role.RoleNetworkDataSource
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Factory for creating a [RoleRepositoryImpl] using Koin dependency injection.
 *
 * This factory constructs the concrete [RoleRepositoryImpl] by resolving the required
 * [RoleNetworkDataSource] and [BusinessRepository] dependencies from the current [Scope].
 */
class RoleRepositoryFactory : (Scope, ParametersHolder) -> Any {
  /**
   * Creates and returns a new instance of [RoleRepositoryImpl].
   *
   * It resolves:
   * - [RoleNetworkDataSource]: Provides remote data access for role operations.
   * - [BusinessRepository]
   *
   * @param scope The Koin [Scope] used to retrieve dependencies.
   * @param parametersHolder Parameters passed into the factory (unused here).
   * @return A new [RoleRepositoryImpl] instance.
   */
  override fun invoke(scope: Scope, parametersHolder: ParametersHolder): Any {
    // BusinessRepository is resolved through the same scope, so it must be registered wherever
    // this factory runs. Otherwise Koin throws before RoleRepositoryImpl is built, and no partial
    // repository is returned.
    return RoleRepositoryImpl(
        scope.get<RoleNetworkDataSource>(),
        scope.get<BusinessRepository>()
    )
  }
}
