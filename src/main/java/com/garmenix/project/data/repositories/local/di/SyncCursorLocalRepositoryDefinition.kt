/*
 * Builds the local sync cursor repository for dependency injection: when invoked, it resolves the
 * database driver factory from the Koin scope and returns a SyncCursorLocalRepositoryImpl built on
 * it.
 */
package com.garmenix.project.data.repositories.local.di

import com.garmenix.project.data.repositories.local.repositories.SyncCursorLocalRepositoryImpl
import com.garmenix.project.sources.local.database.DatabaseDriverFactory
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class SyncCursorLocalRepositoryDefinition : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(
        single: Scope,
        parameters: ParametersHolder,
    ): Any {
        // The factory is looked up on every invocation, and Koin throws if the scope has no
        // DatabaseDriverFactory definition available.
        val driverFactory =
            single.get<DatabaseDriverFactory>(DatabaseDriverFactory::class)
        return SyncCursorLocalRepositoryImpl(driverFactory)
    }
}
