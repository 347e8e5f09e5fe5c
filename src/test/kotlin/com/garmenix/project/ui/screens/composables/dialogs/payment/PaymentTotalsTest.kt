/*
 * Checks how the payment screen model adds up tenders and how an order's payment summary splits
 * items, services and discounts, all without a backend. Each test builds a fresh model whose
 * repositories are proxies that answer Unit; only NetworkMonitor and StoreCreditUseRouter are real
 * objects. Tenders enter through onAction: a method is selected, then a split payment is added
 * against the order total. The state then carries the paid amount, change, remaining balance and
 * split list, and processPayments turns that state into recorded payments. Main is switched before
 * each test and restored after it.
 */
package com.garmenix.project.ui.screens.composables.dialogs.payment

import com.garmenix.project.analytics.AnalyticsTracker
import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.RetryManager
import com.garmenix.project.data.setMainAndGoOffline
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.OrderItemDomain
import com.garmenix.project.domain.models.supabase.PaymentMethod
import com.garmenix.project.domain.models.supabase.PaymentStatus
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.repositories.MpesaRepository
import com.garmenix.project.domain.repositories.SubscriptionRepository
import com.garmenix.project.domain.repositories.sqldelight.ExchangeLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.OrderLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.PaymentLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ReturnPolicyLocalRepository
import com.garmenix.project.domain.repositories.supabase.PaymentRepository
import com.garmenix.project.domain.repositories.supabase.StoreCreditRepository
import com.garmenix.project.domain.services.StoreCreditUseRouter
import java.lang.reflect.Proxy
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.resetMain

@OptIn(ExperimentalCoroutinesApi::class)
class PaymentTotalsTest {
    /** A stand-in that answers every call with Unit; the totals path calls none of them. */
    private inline fun <reified T> fake(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, _, _ -> Unit } as T

    @BeforeTest
    fun setUp() = setMainAndGoOffline()

    /**
     * Restores Dispatchers.Main after each test so the dispatcher set in setUp does not carry into
     * other test classes.
     */
    @AfterTest
    fun tearDown() = Dispatchers.resetMain()

    /**
     * A new model per test keeps splits and totals from one test out of the next; none of the
     * proxied repositories is reached on the totals path.
     */
    private fun model() = PaymentScreenModel(
        paymentRepository = fake<PaymentRepository>(),
        mpesaRepository = fake<MpesaRepository>(),
        retryManager = fake<RetryManager>(),
        paymentLocalRepository = fake<PaymentLocalRepository>(),
        checkoutDiscountBuilder = fake<CheckoutDiscountBuilder>(),
        mpesaPaymentDraftGateway = fake<MpesaPaymentDraftGateway>(),
        networkMonitor = NetworkMonitor(),
        analyticsTracker = fake<AnalyticsTracker>(),
        exchangeLocalRepository = fake<ExchangeLocalRepository>(),
        returnPolicyLocalRepository = fake<ReturnPolicyLocalRepository>(),
        storeCreditRepository = fake<StoreCreditRepository>(),
        storeCreditUseRouter = StoreCreditUseRouter(),
        subscriptionRepository = fake<SubscriptionRepository>(),
        orderLocalRepository = fake<OrderLocalRepository>(),
    )

    /**
     * The method is selected first because the split added next takes the currently selected
     * method. Order "o1" and business "b1" are the same ids processPayments is given later.
     */
    private fun PaymentScreenModel.pay(method: PaymentMethod, amount: Int, total: Int) {
        onAction(PaymentAction.UpdateSelectedPaymentMethod(method))
        onAction(PaymentAction.AddSplitPayment(amount, total, "o1", "b1"))
    }

    @Test
    fun `cash over the total gives change and the recorded payment is stamped for the order`() {
        val model = model()
        // 600 tendered against a total of 500: paid is 600, change is 600 - 500 = 100, and nothing
        // remains.
        model.pay(PaymentMethod.CASH, 600, 500)

        val state = model.state.value
        assertEquals(600, state.paidAmount)
        assertEquals(100, state.change)
        assertEquals(0, state.remainingAmount)
        // single() fails unless exactly one payment is produced for the one tender; its status,
        // ids and change come from the state built above.
        val recorded = state.processPayments("b1", "o1").single()
        assertEquals(PaymentStatus.COMPLETED, recorded.status)
        assertEquals("o1" to "b1", recorded.orderId to recorded.businessId)
        assertEquals(100, recorded.change)
    }

    @Test
    fun `split tenders settle only what is due, and removing one reopens the balance`() {
        val model = model()
        // M-Pesa pays 300 of 500, leaving 500 - 300 = 200.
        model.pay(PaymentMethod.M_PESA, 300, 500)
        assertEquals(200, model.state.value.remainingAmount)

        // The cash covers the last 200 and 50 goes back; the M-Pesa tender never gives change.
        model.pay(PaymentMethod.CASH, 250, 500)
        val settled = model.state.value
        assertEquals(0, settled.remainingAmount)
        assertEquals(50, settled.change)
        // Change is kept per split in the order the splits were added: the M-Pesa split has 0, and
        // the cash split has 250 - 200 = 50.
        assertEquals(listOf(0, 50), settled.splitPayments.map { it.change })

        val cash = settled.splitPayments.single { it.method == PaymentMethod.CASH }
        // Removing the cash split leaves only the M-Pesa 300, so 200 is due again and the
        // order-level change drops back to 0.
        model.onAction(PaymentAction.RemoveSplitPayment(cash))
        assertEquals(200, model.state.value.remainingAmount)
        assertEquals(0, model.state.value.change)

        // Nothing is recorded for an amount of zero.
        model.pay(PaymentMethod.CASH, 0, 500)
        // The list still holds only the M-Pesa split, so the zero cash tender added no entry.
        assertEquals(1, model.state.value.splitPayments.size)
    }

    @Test
    fun `the order summary totals items and services and counts only discounts below the reference`() {
        // Item "c" is treated as a service because its productItemId matches this product's id,
        // and this product is flagged as a service.
        val delivery = ProductDomain(id = "svc", isService = true)
        val order = OrderDomain(
            orderId = "o1",
            items = listOf(
                // Two units discounted from 100 to 80: 40 off.
                OrderItemDomain(id = "a", productItemId = "p1", name = "Soap", quantity = 2.0, price = 80.0, totalPrice = 160.0, referencePrice = 100.0),
                // Charged above its reference: adds nothing and takes nothing off.
                OrderItemDomain(id = "b", productItemId = "p2", name = "Oil", quantity = 1.0, price = 120.0, totalPrice = 120.0, referencePrice = 100.0),
                OrderItemDomain(id = "c", productItemId = "svc", name = "Delivery", quantity = 1.0, price = 50.0, totalPrice = 50.0),
            ),
        )

        // The product list is what lets the summary tell services from goods; a line whose product
        // is missing from it counts as an item.
        val summary = order.paymentSummary(listOf(delivery))

        // 160 + 120 + 50 = 330. itemCount is 3 because it counts order lines, not quantities
        // (quantities would give 4). The discount is (100 - 80) × 2 = 40, and the line priced
        // above its reference adds nothing to it. Services total 50, and goods total 160 + 120 =
        // 280.
        assertEquals(330, summary.total)
        assertEquals(3, summary.itemCount)
        assertEquals(1, summary.serviceCount)
        assertEquals(40.0, summary.discount)
        assertEquals(50.0, summary.serviceTotal)
        assertEquals(280.0, summary.itemsTotal)
    }
}
