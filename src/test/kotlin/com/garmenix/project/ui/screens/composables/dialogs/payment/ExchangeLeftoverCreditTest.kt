/*
 * Runs an exchange on the local database only. A product and sale o1 are stored, the policy keeps
 * leftovers as store credit, and pending exchange x1 starts with 50 of credit from one returned
 * tea. The payment model, opened on x1, shows the policy's leftover choice and saves it onto the
 * pending exchange. The exchange order is then saved as completed with 20 of sweets. The ledger
 * rows for return r1 and order x1 must record the issue, both spends and a re-issued 30 under a
 * voucher.
 */
package com.garmenix.project.ui.screens.composables.dialogs.payment

import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.repositories.local.LocalDatabaseTest
import com.garmenix.project.data.repositories.local.data
import com.garmenix.project.data.repositories.local.repositories.CheckoutLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.ExchangeLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.PaymentLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.ProductLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.ReturnPolicyLocalRepositoryImpl
import com.garmenix.project.domain.models.LeftoverMode
import com.garmenix.project.domain.models.OrderReturnDomain
import com.garmenix.project.domain.models.OrderReturnLineDomain
import com.garmenix.project.domain.models.PendingExchangeDomain
import com.garmenix.project.domain.models.ReturnDisposition
import com.garmenix.project.domain.models.ReturnOutcome
import com.garmenix.project.domain.models.ReturnPolicyDomain
import com.garmenix.project.domain.models.ReturnPolicyMode
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.OrderItemDomain
import com.garmenix.project.domain.models.supabase.OrderStatus
import com.garmenix.project.domain.models.supabase.PaymentMethod
import com.garmenix.project.domain.repositories.SubscriptionStatus
import com.garmenix.project.domain.services.StoreCreditUseRouter
import java.lang.reflect.Proxy
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout

/** Store credit kept from an exchange: the store's leftover rule decides, and the voucher is issued at payment. */
@OptIn(ExperimentalCoroutinesApi::class)
class ExchangeLeftoverCreditTest : LocalDatabaseTest() {
    /**
     * Unanswered calls here get Unit by default; there is no empty-flow fallback.
     */
    private inline fun <reified T> fake(crossinline answer: (String) -> Any? = { Unit }): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ -> answer(method.name) } as T

    @BeforeTest
    fun setUp() = Dispatchers.setMain(Dispatchers.Unconfined)

    @AfterTest
    fun tearDown() = Dispatchers.resetMain()

    @Test
    fun `a leftover the store keeps as credit is issued under a voucher when the exchange order is paid`() = runBlocking<Unit> {
        // A stock of 3 for p1 lets the returned tea be restocked onto a real product row.
        ProductLocalRepositoryImpl(factory).insertProduct(product(stock = 3.0)).data()
        val checkout = CheckoutLocalRepositoryImpl(factory)
        // Sale o1 must exist so the return line can point at its item o1-i1.
        checkout.saveOrderWithItemsAndPayments(sale()).data()
        ReturnPolicyLocalRepositoryImpl(factory).savePolicyUnsynced(
            ReturnPolicyDomain(businessId = biz, mode = ReturnPolicyMode.ALL, leftoverMode = LeftoverMode.STORE_CREDIT)
        ).data()
        // One 50 tea comes back and the customer takes 20 of sweets instead.
        val draft = OrderReturnDomain(
            id = "r1", businessId = biz, orderId = "o1", returnedBy = "cashier", reason = "Wrong flavour",
            outcome = ReturnOutcome.EXCHANGE, refundAmount = 0.0, refundMethod = PaymentMethod.CASH, refundReference = null,
            note = null, returnedAt = t0,
            lines = listOf(
                OrderReturnLineDomain(
                    id = "rl1", returnId = "r1", businessId = biz, orderId = "o1", orderItemId = "o1-i1", productId = "p1",
                    variantId = null, name = "Tea", quantity = 1.0, refundAmount = 50.0, disposition = ReturnDisposition.RESTOCK,
                )
            ),
        )
        val cart = OrderDomain(orderId = "x1", businessId = biz, userId = "cashier", customerName = "Jane", status = OrderStatus.ACTIVE, createdAt = t0, updatedAt = t0)
        val exchanges = ExchangeLocalRepositoryImpl(factory)
        // The exchange credit of 50 equals the one returned tea's refund of 50.
        exchanges.startExchange(
            PendingExchangeDomain(orderId = "x1", businessId = biz, sourceOrderId = "o1", returnDraft = draft, credit = 50.0, createdAt = t0, customerPhone = "0722000111", customerName = "Jane"),
            cart,
        ).data()
        val payments = PaymentLocalRepositoryImpl(factory)
        // The network monitor is a fresh, unforced one. storeCreditRepository is a proxy, so the
        // ledger rows below come from the local exchange path.
        val model = PaymentScreenModel(
            paymentRepository = fake(), mpesaRepository = fake(), retryManager = fake(), paymentLocalRepository = payments,
            checkoutDiscountBuilder = fake(), mpesaPaymentDraftGateway = MpesaPaymentDraftGatewayImpl(payments),
            networkMonitor = NetworkMonitor(), analyticsTracker = fake(), exchangeLocalRepository = exchanges,
            returnPolicyLocalRepository = ReturnPolicyLocalRepositoryImpl(factory), storeCreditRepository = fake(),
            storeCreditUseRouter = StoreCreditUseRouter(),
            subscriptionRepository = fake { if (it == "observeStatus") flowOf(SubscriptionStatus.Free) else Unit },
            orderLocalRepository = fake { null },
        )

        // The payment panel opens on the exchange order and shows the store's rule as the choice.
        model.onAction(PaymentAction.InitializePayment(totalAmount = 20, order = cart))
        val shown = withTimeout(5_000) { model.state.first { it.exchange != null } }.exchange!!
        assertEquals(LeftoverMode.STORE_CREDIT, shown.leftoverChoice)
        // The test polls the database every 10 ms, for up to 5 s, until the leftover choice is
        // stored, so the checkout save below finds it.
        withTimeout(5_000) { while (queries.getPendingExchange("x1").executeAsOne().leftoverChoice == null) delay(10) }

        val sweets = OrderItemDomain(businessId = biz, id = "x1-i1", orderId = "x1", productItemId = "p2", name = "Sweets", quantity = 1.0, price = 20.0, totalPrice = 20.0)
        // Saving the completed exchange order is the only step after the choice is stored, and the
        // ledger rows checked below are expected from it.
        checkout.saveOrderWithItemsAndPayments(cart.copy(items = listOf(sweets), totalAmount = 20.0, status = OrderStatus.COMPLETED)).data()

        // Rows are gathered by return id and by exchange order, and distinctBy drops a row that
        // both queries return.
        val ledger = (queries.getCreditLedgerByReturnId("r1").executeAsList() + queries.getCreditLedgerForExchangeOrder("x1").executeAsList())
            .distinctBy { it.id }
        // 50 is issued for the tea and 20 spent on sweets. The remaining 50 − 20 = 30 is spent and
        // issued again as new credit.
        assertEquals(listOf("ISSUE" to 50.0, "SPEND" to -20.0, "SPEND" to -30.0, "ISSUE" to 30.0), ledger.map { it.kind to it.amount })
        // The 30 re-issue is last and must carry a voucher code.
        assertNotNull(ledger.last().voucherCode)
    }
}
