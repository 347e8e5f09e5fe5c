/*
 * Wires a MovementsScreenModel from six dependencies resolved through the Koin scope: the
 * money-in-hand use case, cash, expense and pending-upload repositories, and the background and
 * realtime sync components. Each call constructs a new model, and the factory holds nothing
 * itself.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.data.sync.RealtimeSyncBridge
import com.garmenix.project.domain.repositories.sqldelight.CashLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ExpenseLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.PendingUploadsLocalRepository
import com.garmenix.project.domain.usecases.money.MoneyInHandUseCase
import com.garmenix.project.ui.screens.movements.MovementsScreenModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class MovementsScreenModelFactory : Function2<Scope, ParametersHolder, Any> {
    /**
     * Named arguments make constructor order irrelevant, but the get calls still run top to
     * bottom, so an unresolvable type stops construction there.
     */
    override fun invoke(factory: Scope, it: ParametersHolder): Any = MovementsScreenModel(
        moneyInHandUseCase = factory.get<MoneyInHandUseCase>(),
        cashLocal = factory.get<CashLocalRepository>(),
        expenseLocal = factory.get<ExpenseLocalRepository>(),
        backgroundSyncManager = factory.get<BackgroundSyncManager>(),
        realtimeSyncBridge = factory.get<RealtimeSyncBridge>(),
        pendingUploadsLocal = factory.get<PendingUploadsLocalRepository>(),
    )
}
