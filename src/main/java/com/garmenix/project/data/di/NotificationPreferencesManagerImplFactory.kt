/*
 * Supplies Koin with a NotificationPreferencesManagerImpl backed by the Settings instance
 * registered in the scope.
 */
package com.garmenix.project.data.di

import com.garmenix.project.data.notifications.NotificationPreferencesManagerImpl
import com.russhwolf.settings.Settings
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object NotificationPreferencesManagerImplFactory : Function2<Scope, ParametersHolder, NotificationPreferencesManagerImpl> {
  override fun invoke(scope: Scope, parameters: ParametersHolder): NotificationPreferencesManagerImpl {
    // This is the multiplatform-settings key-value store. Whichever implementation the scope binds
    // is passed straight through to the manager.
    val settings: Settings = scope.get()

    return NotificationPreferencesManagerImpl(settings)
  }
}
