package com.garmenix.project.ui.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Koin singleton definition of the user mutation use case, backed by the remote and local
 * user repositories.
 */
class UserMutationUseCaseImplFactory : Function2<Scope, ParametersHolder, Any> {
    /**
     * Both the remote and the local user repositories are required. A missing definition for
     * either makes get throw before construction.
     */
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): Any {
        val userRepo =
            scope.get<com.garmenix.project.domain.repositories.supabase.UserRepository>()
        val userLocalRepo =
            scope.get<com.garmenix.project.domain.repositories.sqldelight.UserLocalRepository>()
        return com.garmenix.project.ui.screens.user
            .UserMutationUseCaseImpl(userRepo, userLocalRepo)
    }
}
