/*
 * Koin definition that builds the local return approval request repository, resolving the database
 * driver factory from the calling scope and passing it to a new
 * ReturnApprovalRequestLocalRepositoryImpl.
 */
package com.garmenix.project.data.repositories.local.di

import com.garmenix.project.data.repositories.local.repositories.ReturnApprovalRequestLocalRepositoryImpl
import com.garmenix.project.sources.local.database.DatabaseDriverFactory
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class ReturnApprovalRequestLocalRepositoryDefinition : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(
        single: Scope,
        parameters: ParametersHolder,
    ): Any {
        // Koin resolves the factory from this scope or its linked parents, and throws its
        // no-definition exception when neither provides one.
        val driverFactory = single.get<DatabaseDriverFactory>(DatabaseDriverFactory::class)
        return ReturnApprovalRequestLocalRepositoryImpl(driverFactory)
    }
}
