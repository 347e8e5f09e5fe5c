/*
 * Creates a ReturnPolicyDataUseCaseImpl backed by the return-policy and product local
 * repositories, both taken from the Koin scope when invoke runs.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.domain.repositories.sqldelight.ProductLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ReturnPolicyLocalRepository
import com.garmenix.project.domain.usecases.ReturnPolicyDataUseCaseImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class ReturnPolicyDataUseCaseFactory : (Scope, ParametersHolder) -> Any {
    /**
     * The return type Any matches the function type the class implements; callers cast to the use
     * case type they need.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): Any =
        ReturnPolicyDataUseCaseImpl(
            returnPolicyLocal = scope.get<ReturnPolicyLocalRepository>(),
            productLocal = scope.get<ProductLocalRepository>(),
        )
}
