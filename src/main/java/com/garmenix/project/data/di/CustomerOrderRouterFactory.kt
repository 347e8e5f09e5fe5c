/*
 * Supplies Koin with a new CustomerOrderRouter on each call, needing nothing from the scope.
 */
package com.garmenix.project.data.di

import com.garmenix.project.domain.services.CustomerOrderRouter
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class CustomerOrderRouterFactory : Function2<Scope, ParametersHolder, Any> {
    /**
     * The result is typed Any, so callers cast it.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): Any {
        return CustomerOrderRouter()
    }
}
