/*
 * Creates a PreferenceRepositoryImpl for Koin from the scope's AppPreferenceManager and
 * AuthenticationRepository.
 */
package com.garmenix.project.data.di

import com.garmenix.project.data.repositories.PreferenceRepositoryImpl
import com.garmenix.project.domain.preference.AppPreferenceManager
import com.garmenix.project.domain.repositories.AuthenticationRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object PreferenceRepositoryImplFactory : Function2<Scope, ParametersHolder, PreferenceRepositoryImpl> {
  override fun invoke(scope: Scope, parameters: ParametersHolder): PreferenceRepositoryImpl {
    val appPreferenceManager: AppPreferenceManager = scope.get()
    // It is requested by interface, so the scope must bind some implementation to
    // AuthenticationRepository. Koin resolves that binding's own dependencies before returning it.
    val authenticationRepository: AuthenticationRepository = scope.get()

    return PreferenceRepositoryImpl(
      appPreferenceManager,
      authenticationRepository
    )
  }
}
