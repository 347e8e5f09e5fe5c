/*
 * Creates a NotificationNavigationRouter for Koin. The router takes no constructor arguments, so
 * nothing is looked up in the scope.
 */
package com.garmenix.project.data.di

import com.garmenix.project.domain.services.NotificationNavigationRouter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class NotificationNavigationRouterFactory : Function2<Scope, ParametersHolder, Any> {
    override operator fun invoke(scope: Scope, params: ParametersHolder): Any = NotificationNavigationRouter()
}
