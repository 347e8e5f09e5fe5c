/*
 * Supplies the local sync retry repository via Koin, resolving DatabaseDriverFactory from the
 * given scope and constructing a new SyncRetryLocalRepositoryImpl with it on each call.
 */
package com.garmenix.project.data.repositories.local.di

import com.garmenix.project.data.repositories.local.repositories.SyncRetryLocalRepositoryImpl
import com.garmenix.project.sources.local.database.DatabaseDriverFactory
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class SyncRetryLocalRepositoryDefinition : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(
        single: Scope,
        parameters: ParametersHolder,
    ): Any {
        // If no factory is registered in this scope chain, Koin's get throws before the repository
        // can be created.
        val driverFactory = single.get<DatabaseDriverFactory>(DatabaseDriverFactory::class)
        return SyncRetryLocalRepositoryImpl(driverFactory)
    }
}
