/*
 * Creates an AuthSettingsRepositoryImpl for Koin, taking the DatabaseDriverFactory bound in the
 * scope as its only dependency.
 */
package com.garmenix.project.data.di

import com.garmenix.project.data.repositories.AuthSettingsRepositoryImpl
import com.garmenix.project.sources.local.database.DatabaseDriverFactory
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object AuthSettingsRepositoryImplFactory : Function2<Scope, ParametersHolder, AuthSettingsRepositoryImpl> {
  override fun invoke(scope: Scope, parameters: ParametersHolder): AuthSettingsRepositoryImpl {
    // Whichever DatabaseDriverFactory binding the scope holds is handed to the repository
    // unchanged, so the driver choice is made at module setup.
    val databaseDriverFactory: DatabaseDriverFactory = scope.get()

    return AuthSettingsRepositoryImpl(
      databaseDriverFactory
    )
  }
}
