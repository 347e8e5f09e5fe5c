/*
 * Builds an AdminRepositoryImpl for Koin by resolving its AdminNetworkDataSource from the given
 * scope and passing it to the constructor.
 */
package com.garmenix.project.data.di

import com.garmenix.project.data.repositories.AdminRepositoryImpl
import com.garmenix.project.sources.remote.admin.AdminNetworkDataSource
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object AdminRepositoryImplFactory : Function2<Scope, ParametersHolder, AdminRepositoryImpl> {
  override fun invoke(scope: Scope, parameters: ParametersHolder): AdminRepositoryImpl {
    // Resolved by declared type, and Koin throws if the scope has no matching definition.
    val adminNetworkDataSource: AdminNetworkDataSource = scope.get()

    return AdminRepositoryImpl(
      adminNetworkDataSource
    )
  }
}
