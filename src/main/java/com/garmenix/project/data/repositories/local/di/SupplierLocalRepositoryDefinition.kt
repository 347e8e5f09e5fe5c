/*
 * Koin definition that produces the local supplier repository, pulling DatabaseDriverFactory from
 * the invoking scope and handing it to a newly created SupplierLocalRepositoryImpl.
 */
package com.garmenix.project.data.repositories.local.di

import com.garmenix.project.data.repositories.local.repositories.SupplierLocalRepositoryImpl
import com.garmenix.project.sources.local.database.DatabaseDriverFactory
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class SupplierLocalRepositoryDefinition : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(
        single: Scope,
        parameters: ParametersHolder,
    ): Any {
        // With the type declared on the variable, get infers DatabaseDriverFactory; Koin throws
        // here if the scope holds no such definition.
        val driverFactory: DatabaseDriverFactory =
            single.get(DatabaseDriverFactory::class)
        return SupplierLocalRepositoryImpl(driverFactory)
    }
}
