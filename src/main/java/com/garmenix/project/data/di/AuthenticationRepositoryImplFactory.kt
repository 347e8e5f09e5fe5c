/*
 * Assembles an AuthenticationRepositoryImpl for Koin from four dependencies resolved from the
 * scope: the auth client, the Supabase client, and the user and referral network data sources.
 */
package com.garmenix.project.data.di

import com.garmenix.project.data.repositories.AuthenticationRepositoryImpl
import com.garmenix.project.sources.remote.clients.supabase.api.services.AuthClient
import com.garmenix.project.sources.remote.supabase.storage.referral.ReferralNetworkDataSource
import com.garmenix.project.sources.remote.supabase.storage.user.UserNetworkDataSource
import io.github.jan.supabase.SupabaseClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object AuthenticationRepositoryImplFactory : Function2<Scope, ParametersHolder, AuthenticationRepositoryImpl> {
  override fun invoke(scope: Scope, parameters: ParametersHolder): AuthenticationRepositoryImpl {
    // Each get() looks up a definition by the declared type, so these explicit types decide which
    // bindings are used. A missing binding makes Koin throw before construction starts.
    val authClient: AuthClient = scope.get()
    val supabaseClient: SupabaseClient = scope.get()
    val userNetworkDataSource: UserNetworkDataSource = scope.get()
    val referralNetworkDataSource: ReferralNetworkDataSource = scope.get()

    // Arguments are positional and must stay in the constructor's parameter order.
    return AuthenticationRepositoryImpl(
      authClient,
      supabaseClient,
      userNetworkDataSource,
      referralNetworkDataSource
    )
  }
}
