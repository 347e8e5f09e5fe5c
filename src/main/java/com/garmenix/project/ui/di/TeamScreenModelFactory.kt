/*
 * Builds a TeamScreenModel for Koin, resolving from the calling Scope nine dependencies: two local
 * repositories, three repositories from the supabase package, two use cases, an
 * AuthenticationRepository and a NetworkMonitor.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.domain.repositories.AuthenticationRepository
import com.garmenix.project.domain.repositories.sqldelight.RoleLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.UserLocalRepository
import com.garmenix.project.domain.repositories.supabase.RoleRepository
import com.garmenix.project.domain.repositories.supabase.TeamMembershipRepository
import com.garmenix.project.domain.repositories.supabase.UserRepository
import com.garmenix.project.domain.usecases.FieldValidationUseCase
import com.garmenix.project.ui.screens.team.TeamScreenModel
import com.garmenix.project.ui.screens.user.UserMutationUseCase

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Has the same Function2<Scope, ParametersHolder, T> shape as a Koin definition lambda and keeps
 * no fields, so one instance can be reused for every resolution.
 */
internal class TeamScreenModelFactory : Function2<Scope, ParametersHolder, TeamScreenModel> {
    /**
     * Arguments are passed by name, so reordering these lines changes only the order of the
     * lookups, not which constructor parameter receives which dependency.
     */
    override fun invoke(scope: Scope, params: ParametersHolder) = TeamScreenModel(
        userLocal = scope.get<UserLocalRepository>(),
        roleLocal = scope.get<RoleLocalRepository>(),
        userRepository = scope.get<UserRepository>(),
        roleRepository = scope.get<RoleRepository>(),
        userMutationUseCase = scope.get<UserMutationUseCase>(),
        authenticationRepository = scope.get<AuthenticationRepository>(),
        teamMembershipRepository = scope.get<TeamMembershipRepository>(),
        validation = scope.get<FieldValidationUseCase>(),
        networkMonitor = scope.get<NetworkMonitor>(),
    )
}
