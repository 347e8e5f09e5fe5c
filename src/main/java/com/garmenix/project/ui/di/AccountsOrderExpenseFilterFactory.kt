/*
 * Builds an AccountsOrderExpenseFilterImpl with no dependencies in the shape of a Koin definition,
 * ignoring both the scope and any resolution parameters.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.ui.screens.accounts.AccountsOrderExpenseFilterImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class AccountsOrderExpenseFilterFactory : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): Any {
        return AccountsOrderExpenseFilterImpl()
    }
}
