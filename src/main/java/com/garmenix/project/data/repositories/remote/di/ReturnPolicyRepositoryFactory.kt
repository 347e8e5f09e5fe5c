package com.garmenix.project.data.repositories.remote.di

import com.garmenix.project.data.repositories.remote.ReturnPolicyRepositoryImpl
import com.garmenix.project.sources.remote.supabase.storage.returns.ReturnPolicyNetworkDataSource
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Koin definition for creating return policy repository instances.
 *
 * Builds a [ReturnPolicyRepositoryImpl] that delegates to an underlying
 * [ReturnPolicyNetworkDataSource] resolved from the Koin scope.
 */
class ReturnPolicyRepositoryFactory : (Scope, ParametersHolder) -> Any {

  /**
   * Creates a new [ReturnPolicyRepositoryImpl] instance.
   *
   * @param scope The Koin scope used to resolve dependencies required by the
   *              repository.
   * @param parametersHolder Parameters provided at injection time (unused).
   * @return A new [ReturnPolicyRepositoryImpl] instance typed as [Any].
   */
  override fun invoke(scope: Scope, parametersHolder: ParametersHolder): Any {
    // Because this returns Any, the bound type comes from where this factory is registered, not
    // from this signature. Nothing from parametersHolder reaches the repository, and each call
    // builds a new instance.
    return ReturnPolicyRepositoryImpl(scope.get<ReturnPolicyNetworkDataSource>())
  }
}
