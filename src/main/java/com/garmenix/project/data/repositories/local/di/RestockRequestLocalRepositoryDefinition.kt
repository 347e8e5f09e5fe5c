/*
 * Provides the local restock request repository through Koin, fetching DatabaseDriverFactory from
 * the scope it is invoked with and constructing RestockRequestLocalRepositoryImpl from that
 * factory.
 */
package com.garmenix.project.data.repositories.local.di

import com.garmenix.project.data.repositories.local.repositories.RestockRequestLocalRepositoryImpl
import com.garmenix.project.sources.local.database.DatabaseDriverFactory
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class RestockRequestLocalRepositoryDefinition : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(
        single: Scope,
        parameters: ParametersHolder,
    ): Any {
        // Declaring the type lets get infer its generic argument; Koin throws here if no matching
        // factory definition exists.
        val driverFactory: DatabaseDriverFactory =
            single.get(DatabaseDriverFactory::class)
        return RestockRequestLocalRepositoryImpl(driverFactory)
    }
}
