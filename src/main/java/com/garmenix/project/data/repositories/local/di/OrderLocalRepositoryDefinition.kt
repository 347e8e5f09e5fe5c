/*
 * Supplies the local order repository to Koin by resolving the database driver factory from the
 * provided scope and passing it into a newly created OrderLocalRepositoryImpl.
 */
package com.garmenix.project.data.repositories.local.di

import com.garmenix.project.data.repositories.local.repositories.OrderLocalRepositoryImpl
import com.garmenix.project.sources.local.database.DatabaseDriverFactory
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class OrderLocalRepositoryDefinition : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(
        single: Scope,
        parameters: ParametersHolder,
    ): Any {
        // The explicit type lets the untyped get overload infer DatabaseDriverFactory; a missing
        // definition makes Koin throw here.
        val driverFactory: DatabaseDriverFactory =
            single.get(DatabaseDriverFactory::class)
        return OrderLocalRepositoryImpl(driverFactory)
    }
}
