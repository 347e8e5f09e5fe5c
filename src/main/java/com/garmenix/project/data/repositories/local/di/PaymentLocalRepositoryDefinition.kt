/*
 * Creates the local payment repository for dependency injection, taking the database driver
 * factory from the Koin scope and constructing PaymentLocalRepositoryImpl with it every time
 * invoke runs.
 */
package com.garmenix.project.data.repositories.local.di

import com.garmenix.project.data.repositories.local.repositories.PaymentLocalRepositoryImpl
import com.garmenix.project.sources.local.database.DatabaseDriverFactory
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class PaymentLocalRepositoryDefinition : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(
        single: Scope,
        parameters: ParametersHolder,
    ): Any {
        // Lookup by class means any DatabaseDriverFactory registered in this scope chain is used;
        // with none, Koin's get throws.
        val driverFactory =
            single.get<DatabaseDriverFactory>(DatabaseDriverFactory::class)
        return PaymentLocalRepositoryImpl(driverFactory)
    }
}
