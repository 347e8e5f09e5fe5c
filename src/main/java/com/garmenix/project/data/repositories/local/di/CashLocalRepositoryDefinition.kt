/*
 * Builds the local cash repository for Koin: when invoked with a scope, it fetches the shared
 * database driver factory and wraps it in a new CashLocalRepositoryImpl.
 */
package com.garmenix.project.data.repositories.local.di

import com.garmenix.project.data.repositories.local.repositories.CashLocalRepositoryImpl
import com.garmenix.project.sources.local.database.DatabaseDriverFactory
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class CashLocalRepositoryDefinition : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(
        single: Scope,
        parameters: ParametersHolder,
    ): Any {
        // Lookup is by class in the given scope, so Koin throws if no DatabaseDriverFactory
        // definition is reachable from it.
        val driverFactory =
            single.get<DatabaseDriverFactory>(DatabaseDriverFactory::class)
        return CashLocalRepositoryImpl(driverFactory)
    }
}
