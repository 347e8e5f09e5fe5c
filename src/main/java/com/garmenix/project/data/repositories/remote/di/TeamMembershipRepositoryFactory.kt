package com.garmenix.project.data.repositories.remote.di

import com.garmenix.project.data.repositories.remote.TeamMembershipRepositoryImpl
import com.garmenix.project.sources.remote.supabase.storage.team.TeamMembershipNetworkDataSource
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Team Membership Repository Factory: Creates the Team Membership remote repository.
 */
val teamMembershipRepositoryFactory = {scope: Scope, _: ParametersHolder ->
   TeamMembershipRepositoryImpl(
      remote = scope.get<TeamMembershipNetworkDataSource>()
   )
}
