/*
 * Creates the local role repository for Koin by resolving the database driver factory from the
 * supplied scope and constructing RoleLocalRepositoryImpl with that factory.
 */
package com.garmenix.project.data.repositories.local.di

import com.garmenix.project.data.repositories.local.repositories.RoleLocalRepositoryImpl
import com.garmenix.project.sources.local.database.DatabaseDriverFactory
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class RoleLocalRepositoryDefinition : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(
        single: Scope,
        parameters: ParametersHolder,
    ): Any {
        // The get call fails with Koin's exception when the scope cannot provide a
        // DatabaseDriverFactory definition.
        val driverFactory =
            single.get<DatabaseDriverFactory>(DatabaseDriverFactory::class)
        return RoleLocalRepositoryImpl(driverFactory)
    }
}
