package com.garmenix.project.data.repositories.remote.di

import com.garmenix.project.data.repositories.remote.FeedbackRepositoryImpl
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.sources.remote.clients.supabase.api.services.AuthClient
import com.garmenix.project.sources.remote.supabase.storage.feedback.FeedbackStorage
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Koin definition for creating instances of [FeedbackRepositoryImpl].
 *
 * This factory resolves the dependencies required by the repository and
 * returns a fully constructed [FeedbackRepositoryImpl] object to the Koin
 * container.
 *
 * ### Dependencies
 * - [FeedbackStorage]
 * - [AuthClient]
 * - [PreferenceRepository]
 */
class FeedbackRepositoryFactory : (Scope, ParametersHolder) -> Any {

  /**
   * Creates a [FeedbackRepositoryImpl] instance with all dependencies injected
   * from the Koin scope.
   *
   * @param scope The current Koin [Scope], used to resolve dependencies.
   * @param parametersHolder Parameters supplied at injection time (unused).
   * @return A fully assembled [FeedbackRepositoryImpl] instance.
   */
  override fun invoke(scope: Scope, parametersHolder: ParametersHolder): Any {
    // The arguments are resolved in the order listed: storage, then auth client, then preferences.
    // If any lookup throws, no repository is returned, and lookups that already ran are not
    // undone.
    return FeedbackRepositoryImpl(
      scope.get<FeedbackStorage>(),
      scope.get<AuthClient>(),
      scope.get<PreferenceRepository>()
    )
  }
}
