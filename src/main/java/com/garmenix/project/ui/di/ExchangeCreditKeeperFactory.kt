/*
 * Builds an ExchangeCreditKeeper from the exchange repository and BackgroundSyncManager in the
 * given scope, ignoring the passed parameters.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.domain.repositories.sqldelight.ExchangeLocalRepository
import com.garmenix.project.ui.screens.orders.exchange.ExchangeCreditKeeper
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class ExchangeCreditKeeperFactory : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(scope: Scope, params: ParametersHolder): Any {
        // The keeper is returned as Any, so callers must cast it. Every call yields a separate
        // keeper.
        return ExchangeCreditKeeper(
            scope.get<ExchangeLocalRepository>(),
            scope.get<BackgroundSyncManager>(),
        )
    }
}
