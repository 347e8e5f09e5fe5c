/*
 * Builds a SessionDataWiperImpl from five collaborators resolved in the Koin scope. These are the
 * preference and subscription repositories, the local business store, the notification service and
 * the background sync manager.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.domain.repositories.SubscriptionRepository
import com.garmenix.project.domain.repositories.sqldelight.BusinessLocalRepository
import com.garmenix.project.domain.services.NotificationService
import com.garmenix.project.ui.screens.authentication.SessionDataWiperImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class SessionDataWiperFactory : (Scope, ParametersHolder) -> Any {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): Any {
        // Kotlin evaluates the arguments in order, so if one binding is missing the later ones are
        // never looked up and no wiper is created.
        return SessionDataWiperImpl(
            preferenceRepository = scope.get<PreferenceRepository>(),
            subscriptionRepository = scope.get<SubscriptionRepository>(),
            businessLocalRepository = scope.get<BusinessLocalRepository>(),
            notificationService = scope.get<NotificationService>(),
            backgroundSyncManager = scope.get<BackgroundSyncManager>(),
        )
    }
}
