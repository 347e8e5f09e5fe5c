/*
 * Koin definition producing the local order return repository: it looks up DatabaseDriverFactory
 * in the supplied scope and builds an OrderReturnLocalRepositoryImpl from that factory on each
 * call.
 */
package com.garmenix.project.data.repositories.local.di

import com.garmenix.project.data.repositories.local.repositories.OrderReturnLocalRepositoryImpl
import com.garmenix.project.sources.local.database.DatabaseDriverFactory
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class OrderReturnLocalRepositoryDefinition : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(
        single: Scope,
        parameters: ParametersHolder,
    ): Any {
        // If the scope cannot resolve the factory, Koin raises its no-definition exception and no
        // repository instance is returned.
        val driverFactory = single.get<DatabaseDriverFactory>(DatabaseDriverFactory::class)
        return OrderReturnLocalRepositoryImpl(driverFactory)
    }
}
