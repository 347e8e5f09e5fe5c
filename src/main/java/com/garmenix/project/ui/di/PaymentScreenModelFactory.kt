/*
 * Assembles the payment screen model from fourteen collaborators resolved from the Koin scope.
 * They cover remote and local payment storage, M-Pesa requests and drafts, retries, discount
 * building, network status, analytics, exchanges, return policies, store credit routing and
 * orders. The factory only resolves and passes these values along, returning the model as Any and
 * leaving the typing to the caller.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.analytics.AnalyticsTracker
import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.RetryManager
import com.garmenix.project.domain.repositories.MpesaRepository
import com.garmenix.project.domain.repositories.SubscriptionRepository
import com.garmenix.project.domain.repositories.sqldelight.ExchangeLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.OrderLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.PaymentLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ReturnPolicyLocalRepository
import com.garmenix.project.domain.repositories.supabase.PaymentRepository
import com.garmenix.project.domain.repositories.supabase.StoreCreditRepository
import com.garmenix.project.domain.services.StoreCreditUseRouter
import com.garmenix.project.ui.screens.composables.dialogs.payment.CheckoutDiscountBuilder
import com.garmenix.project.ui.screens.composables.dialogs.payment.MpesaPaymentDraftGateway
import com.garmenix.project.ui.screens.composables.dialogs.payment.PaymentScreenModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Koin factory for PaymentScreenModel requiring PaymentRepository, MpesaRepository,
 * RetryManager, PaymentLocalRepository, CheckoutDiscountBuilder,
 * MpesaPaymentDraftGateway, NetworkMonitor, AnalyticsTracker, ExchangeLocalRepository,
 * ReturnPolicyLocalRepository, StoreCreditRepository, StoreCreditUseRouter,
 * SubscriptionRepository, and OrderLocalRepository
 */
class PaymentScreenModelFactory : Function2<Scope, ParametersHolder, Any> {
    /**
     * Lookups run in argument order, from PaymentRepository down to OrderLocalRepository. A
     * missing definition for any of the fourteen types makes Koin's get throw before the
     * constructor runs, so no model is created with a partial set. Because every argument is
     * named, reordering these lines changes only the lookup order, not which parameter each value
     * reaches.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): Any =
        PaymentScreenModel(
            paymentRepository = scope.get<PaymentRepository>(),
            mpesaRepository = scope.get<MpesaRepository>(),
            retryManager = scope.get<RetryManager>(),
            paymentLocalRepository = scope.get<PaymentLocalRepository>(),
            checkoutDiscountBuilder = scope.get<CheckoutDiscountBuilder>(),
            mpesaPaymentDraftGateway = scope.get<MpesaPaymentDraftGateway>(),
            networkMonitor = scope.get<NetworkMonitor>(),
            analyticsTracker = scope.get<AnalyticsTracker>(),
            exchangeLocalRepository = scope.get<ExchangeLocalRepository>(),
            returnPolicyLocalRepository = scope.get<ReturnPolicyLocalRepository>(),
            storeCreditRepository = scope.get<StoreCreditRepository>(),
            storeCreditUseRouter = scope.get<StoreCreditUseRouter>(),
            subscriptionRepository = scope.get<SubscriptionRepository>(),
            orderLocalRepository = scope.get<OrderLocalRepository>(),
        )
}
