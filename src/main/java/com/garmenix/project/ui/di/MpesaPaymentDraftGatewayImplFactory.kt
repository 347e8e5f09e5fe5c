package com.garmenix.project.ui.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Koin singleton definition of the MPESA payment draft gateway, backed by the local
 * payment repository.
 */
class MpesaPaymentDraftGatewayImplFactory : Function2<Scope, ParametersHolder, Any> {
    /**
     * The gateway depends only on the local payment repository. get throws if that type has no
     * definition in the scope.
     */
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): Any {
        val paymentLocalRepo =
            scope.get<com.garmenix.project.domain.repositories.sqldelight.PaymentLocalRepository>()
        return com.garmenix.project.ui.screens.composables.dialogs.payment
            .MpesaPaymentDraftGatewayImpl(paymentLocalRepo)
    }
}
