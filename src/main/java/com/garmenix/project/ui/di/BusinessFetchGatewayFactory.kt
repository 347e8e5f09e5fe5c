/*
 * Wires a BusinessFetchGatewayImpl from four repositories resolved out of the Koin scope. Going by
 * the imports, these are a local (sqldelight) and a remote (supabase) store for businesses, plus
 * the same pair for users.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.domain.repositories.sqldelight.BusinessLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.UserLocalRepository
import com.garmenix.project.domain.repositories.supabase.BusinessRepository
import com.garmenix.project.domain.repositories.supabase.UserRepository
import com.garmenix.project.ui.screens.business.BusinessFetchGatewayImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class BusinessFetchGatewayFactory : (Scope, ParametersHolder) -> Any {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): Any {
        // Arguments are passed by name, so reordering the constructor's parameters does not change
        // which repository lands where. Any missing binding stops construction.
        return BusinessFetchGatewayImpl(
            localRepository = scope.get<BusinessLocalRepository>(),
            remoteRepository = scope.get<BusinessRepository>(),
            userLocalRepository = scope.get<UserLocalRepository>(),
            userRepository = scope.get<UserRepository>(),
        )
    }
}
