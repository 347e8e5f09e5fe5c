/*
 * Koin definition for the pending uploads local repository: it resolves the database driver
 * factory from the passed scope and returns a new PendingUploadsLocalRepositoryImpl built around
 * it.
 */
package com.garmenix.project.data.repositories.local.di

import com.garmenix.project.data.repositories.local.repositories.PendingUploadsLocalRepositoryImpl
import com.garmenix.project.sources.local.database.DatabaseDriverFactory
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class PendingUploadsLocalRepositoryDefinition : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(
        single: Scope,
        parameters: ParametersHolder,
    ): Any {
        // The factory has to be resolvable before this runs, since Koin's get throws rather than
        // returning null on a missing definition.
        val driverFactory =
            single.get<DatabaseDriverFactory>(DatabaseDriverFactory::class)
        return PendingUploadsLocalRepositoryImpl(driverFactory)
    }
}
