/*
 * Creates a NotificationTrigger wired to the notification service, the notification preferences
 * manager and the subscription repository, each taken from the Koin scope.
 */
package com.garmenix.project.data.di

import com.garmenix.project.data.notifications.NotificationPreferencesManager
import com.garmenix.project.domain.repositories.SubscriptionRepository
import com.garmenix.project.domain.services.NotificationService
import com.garmenix.project.domain.services.NotificationTrigger
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class NotificationTriggerFactory : Function2<Scope, ParametersHolder, Any> {
    /**
     * Named arguments are evaluated top to bottom. If an earlier lookup throws because no
     * unqualified definition exists, the later types are never looked up and no trigger is built.
     */
    override operator fun invoke(scope: Scope, params: ParametersHolder): Any = NotificationTrigger(
        notificationService = scope.get<NotificationService>(NotificationService::class, null, null),
        preferencesManager = scope.get<NotificationPreferencesManager>(NotificationPreferencesManager::class, null, null),
        subscriptionRepository = scope.get<SubscriptionRepository>(SubscriptionRepository::class, null, null),
    )
}
