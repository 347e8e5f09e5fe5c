/*
 * Constructs a NudgeRepositoryImpl for Koin, combining the remote nudge data source with a
 * NotificationHistoryRepository, both resolved from the scope.
 */
package com.garmenix.project.data.di

import com.garmenix.project.data.repositories.NudgeRepositoryImpl
import com.garmenix.project.domain.repositories.NotificationHistoryRepository
import com.garmenix.project.sources.remote.supabase.storage.nudge.NudgeNetworkDataSource
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object NudgeRepositoryImplFactory : Function2<Scope, ParametersHolder, NudgeRepositoryImpl> {
  override fun invoke(scope: Scope, parameters: ParametersHolder): NudgeRepositoryImpl {
    val nudgeNetworkDataSource: NudgeNetworkDataSource = scope.get()
    // It is requested through its domain interface, so any implementation bound to
    // NotificationHistoryRepository is used.
    val notificationHistoryRepository: NotificationHistoryRepository = scope.get()

    // Arguments follow the constructor order, with the network source first and the history
    // repository second.
    return NudgeRepositoryImpl(
      nudgeNetworkDataSource,
      notificationHistoryRepository
    )
  }
}
