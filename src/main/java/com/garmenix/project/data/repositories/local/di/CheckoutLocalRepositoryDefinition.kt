/*
 * Koin definition function that creates the checkout local repository, resolving the database
 * driver factory from the calling scope and handing it to a fresh CheckoutLocalRepositoryImpl.
 */
package com.garmenix.project.data.repositories.local.di

import com.garmenix.project.data.repositories.local.repositories.CheckoutLocalRepositoryImpl
import com.garmenix.project.sources.local.database.DatabaseDriverFactory
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class CheckoutLocalRepositoryDefinition : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(
        single: Scope,
        parameters: ParametersHolder,
    ): Any {
        // The factory must already be registered in this scope or a linked one; otherwise Koin's
        // get throws before any repository is built.
        val driverFactory =
            single.get<DatabaseDriverFactory>(DatabaseDriverFactory::class)
        return CheckoutLocalRepositoryImpl(driverFactory)
    }
}
