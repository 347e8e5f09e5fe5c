/*
 * Serves as the Koin factory for the local return policy repository: each call obtains
 * DatabaseDriverFactory from the scope and wraps it in a fresh ReturnPolicyLocalRepositoryImpl.
 */
package com.garmenix.project.data.repositories.local.di

import com.garmenix.project.data.repositories.local.repositories.ReturnPolicyLocalRepositoryImpl
import com.garmenix.project.sources.local.database.DatabaseDriverFactory
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class ReturnPolicyLocalRepositoryDefinition : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(
        single: Scope,
        parameters: ParametersHolder,
    ): Any {
        // A missing DatabaseDriverFactory registration makes this lookup throw, so the factory's
        // module must be loaded before this definition runs.
        val driverFactory = single.get<DatabaseDriverFactory>(DatabaseDriverFactory::class)
        return ReturnPolicyLocalRepositoryImpl(driverFactory)
    }
}
