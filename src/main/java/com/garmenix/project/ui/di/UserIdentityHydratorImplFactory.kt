package com.garmenix.project.ui.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Koin singleton definition of the user identity hydrator, built from the remote and local
 * user repositories, the retry manager and the network monitor.
 */
class UserIdentityHydratorImplFactory : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): Any {
        val userRepo =
            scope.get<com.garmenix.project.domain.repositories.supabase.UserRepository>()
        val userLocalRepo =
            scope.get<com.garmenix.project.domain.repositories.sqldelight.UserLocalRepository>()
        // The retry manager and network monitor come from the data package, not the repositories.
        // They must also be registered in this scope, or resolution throws.
        val retryManager = scope.get<com.garmenix.project.data.RetryManager>()
        val networkMonitor = scope.get<com.garmenix.project.data.NetworkMonitor>()
        return com.garmenix.project.ui.screens.user
            .UserIdentityHydratorImpl(userRepo, userLocalRepo, retryManager, networkMonitor)
    }
}
