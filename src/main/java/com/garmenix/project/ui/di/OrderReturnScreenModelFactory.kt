/*
 * Creates an OrderReturnScreenModel by resolving seven dependencies from a Koin scope: the return
 * data use case, local stores for returns, exchanges, approval requests and customers, the
 * background sync manager and the network monitor. The finished model is returned typed as Any.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.domain.repositories.sqldelight.CustomerLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ExchangeLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.OrderReturnLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ReturnApprovalRequestLocalRepository
import com.garmenix.project.domain.usecases.OrderReturnDataUseCase
import com.garmenix.project.ui.screens.orders.returns.OrderReturnScreenModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Factory for creating OrderReturnScreenModel with Koin dependency injection
 */
class OrderReturnScreenModelFactory : (Scope, ParametersHolder) -> Any {
    
    override fun invoke(scope: Scope, parameters: ParametersHolder): Any {
        // Named arguments bind each lookup to its constructor parameter, so reordering the
        // parameters in OrderReturnScreenModel needs no change here, while adding one without a
        // default does.
        return OrderReturnScreenModel(
            dataUseCase = scope.get<OrderReturnDataUseCase>(),
            orderReturnLocal = scope.get<OrderReturnLocalRepository>(),
            exchangeLocal = scope.get<ExchangeLocalRepository>(),
            backgroundSyncManager = scope.get<BackgroundSyncManager>(),
            approvalLocal = scope.get<ReturnApprovalRequestLocalRepository>(),
            customerLocal = scope.get<CustomerLocalRepository>(),
            networkMonitor = scope.get<NetworkMonitor>()
        )
    }
}
