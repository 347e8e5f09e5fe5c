/*
 * Acts as a Koin definition for the local expense repository: each invoke pulls
 * DatabaseDriverFactory from the scope and constructs a new ExpenseLocalRepositoryImpl around it.
 */
package com.garmenix.project.data.repositories.local.di

import com.garmenix.project.data.repositories.local.repositories.ExpenseLocalRepositoryImpl
import com.garmenix.project.sources.local.database.DatabaseDriverFactory
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class ExpenseLocalRepositoryDefinition : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(
        single: Scope,
        parameters: ParametersHolder,
    ): Any {
        // Resolution happens on every call, so the repository uses whichever factory instance the
        // scope yields at that moment.
        val driverFactory =
            single.get<DatabaseDriverFactory>(DatabaseDriverFactory::class)
        return ExpenseLocalRepositoryImpl(driverFactory)
    }
}
