/*
 * Builds a StoreCreditScreenModel by fetching the local credit ledger and order repositories, the
 * store credit repository, the store credit use router and the background sync manager from the
 * Koin scope. Each invocation returns a fresh instance and consumes no parameters.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.domain.repositories.sqldelight.CreditLedgerLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.OrderLocalRepository
import com.garmenix.project.domain.repositories.supabase.StoreCreditRepository
import com.garmenix.project.domain.services.StoreCreditUseRouter
import com.garmenix.project.ui.screens.storecredit.StoreCreditScreenModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class StoreCreditScreenModelFactory : Function2<Scope, ParametersHolder, Any> {
    /**
     * Returning Any leaves the concrete type to be asserted by whoever registers or calls this
     * factory.
     */
    override fun invoke(factory: Scope, it: ParametersHolder): Any = StoreCreditScreenModel(
        ledgerLocal = factory.get<CreditLedgerLocalRepository>(),
        storeCreditRepository = factory.get<StoreCreditRepository>(),
        orderLocal = factory.get<OrderLocalRepository>(),
        storeCreditUseRouter = factory.get<StoreCreditUseRouter>(),
        backgroundSyncManager = factory.get<BackgroundSyncManager>(),
    )
}
