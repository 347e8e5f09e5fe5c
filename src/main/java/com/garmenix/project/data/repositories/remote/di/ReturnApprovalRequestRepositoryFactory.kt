package com.garmenix.project.data.repositories.remote.di

import com.garmenix.project.data.repositories.remote.ReturnApprovalRequestRepositoryImpl
import com.garmenix.project.sources.remote.supabase.storage.returns.ReturnApprovalNetworkDataSource
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Koin definition for creating [ReturnApprovalRequestRepositoryImpl] instances.
 *
 * The factory resolves the required [ReturnApprovalNetworkDataSource] from the
 * current Koin scope and constructs the repository implementation with it.
 */
class ReturnApprovalRequestRepositoryFactory : (Scope, ParametersHolder) -> Any {

  /**
   * Creates a new [ReturnApprovalRequestRepositoryImpl] instance.
   *
   * Resolves the [ReturnApprovalNetworkDataSource] dependency from the Koin
   * [Scope] and injects it into [ReturnApprovalRequestRepositoryImpl].
   *
   * @param scope Koin scope used to resolve dependencies for the repository.
   * @param parametersHolder Parameters provided by the caller (unused).
   * @return A new instance of [ReturnApprovalRequestRepositoryImpl], returned
   *         as [Any].
   */
  override fun invoke(scope: Scope, parametersHolder: ParametersHolder): Any {
    // The data source is resolved before the constructor runs, so a missing definition fails here
    // during Koin resolution rather than on first repository use. Values passed through
    // parametersOf are dropped, and the dependency always comes from the scope.
    return ReturnApprovalRequestRepositoryImpl(scope.get<ReturnApprovalNetworkDataSource>())
  }
}
