/*
 * Runs a store-credit sale end to end against a local Supabase stub and the test database. A
 * credit ISSUE of 2500 is pushed through the real credit repository, the return policy is saved to
 * keep leftovers as store credit, and a StoreCreditUseRouter is started for order o9 so the
 * payment model opens on that holder's credit. The model looks up the balance and applies 500 of
 * it. processPayments turns that split into the order's payments, and CatalogScreenModel stores
 * the completed order. The last lookup must show 2000. Setup swaps Main for Unconfined, and
 * teardown restores it and stops the stub.
 */
package com.garmenix.project.ui.screens.catalog

import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.data.repositories.local.LocalDatabaseTest
import com.garmenix.project.data.repositories.local.data
import com.garmenix.project.data.repositories.local.repositories.CheckoutLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.CreditLedgerLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.OrderLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.PaymentLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.ReturnPolicyLocalRepositoryImpl
import com.garmenix.project.data.repositories.remote.StoreCreditRepositoryImpl
import com.garmenix.project.data.repositories.remote.stubSupabaseClient
import com.garmenix.project.domain.models.CreditLedgerEntryDomain
import com.garmenix.project.domain.models.CreditLedgerKind
import com.garmenix.project.domain.models.LeftoverMode
import com.garmenix.project.domain.models.ReturnPolicyDomain
import com.garmenix.project.domain.models.ReturnPolicyMode
import com.garmenix.project.domain.models.StoreCreditLookupResult
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.OrderItemDomain
import com.garmenix.project.domain.models.supabase.OrderStatus
import com.garmenix.project.domain.models.supabase.PaymentMethod
import com.garmenix.project.domain.repositories.SubscriptionStatus
import com.garmenix.project.domain.services.StoreCreditUse
import com.garmenix.project.domain.services.StoreCreditUseRouter
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptorImpl
import com.garmenix.project.sources.remote.supabase.storage.credit.StoreCreditNetworkDataSourceImpl
import com.garmenix.project.ui.screens.composables.dialogs.payment.MpesaPaymentDraftGatewayImpl
import com.garmenix.project.ui.screens.composables.dialogs.payment.PaymentAction
import com.garmenix.project.ui.screens.composables.dialogs.payment.PaymentScreenModel
import com.garmenix.project.ui.screens.composables.dialogs.payment.processPayments
import com.garmenix.project.ui.screens.orders.exchange.ExchangeCreditKeeper
import java.lang.reflect.Proxy
import kotlin.io.path.createTempDirectory
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import stubs.supabase.startSupabaseStub

/** Store credit a customer kept pays a new sale: the tender finds her balance and the completed sale spends it on the backend. */
@OptIn(ExperimentalCoroutinesApi::class)
class StoreCreditCheckoutTest : LocalDatabaseTest() {
    /**
     * Port 0 lets the system pick a port, and the data lives in a new temp directory, so each test
     * instance gets its own backend state.
     */
    private val stub = startSupabaseStub(port = 0, dataDir = createTempDirectory("supabase-stub").toFile())

    /** Calls get [answer] by method name; unanswered streams are empty. */
    private inline fun <reified T> fake(crossinline answer: (String) -> Any? = { null }): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ ->
            answer(method.name)
                ?: if (method.name.startsWith("observe") || method.name.startsWith("read")) emptyFlow<Nothing>() else null
        } as T

    /**
     * With Unconfined as Main, coroutines the screen models launch on Main run in the calling
     * thread up to their first suspension, so simple state changes are visible to the next
     * assertion.
     */
    @BeforeTest
    fun setUp() = Dispatchers.setMain(Dispatchers.Unconfined)

    @AfterTest
    fun tearDown() {
        // Main is restored before the stub stops, so later tests in the same JVM do not inherit
        // the Unconfined dispatcher.
        Dispatchers.resetMain()
        stub.stop()
    }

    @Test
    fun `a sale started from the credit book is paid with the holder's credit and her balance goes down`() = runBlocking<Unit> {
        // The exposed isConnected flow is cast to MutableStateFlow and forced to true, so the
        // repositories using this monitor act as online. The cast only holds if the flow is a
        // MutableStateFlow at runtime.
        val online = NetworkMonitor().also { (it.isConnected as MutableStateFlow<Boolean>).value = true }
        val client = stubSupabaseClient(stub.url)
        // The credit repository pairs a network source pointed at the stub with the local ledger
        // repository. The push here and the lookups later therefore reach both.
        val credit = StoreCreditRepositoryImpl(
            StoreCreditNetworkDataSourceImpl(client, SupabaseTokenInterceptorImpl(client)), online, CreditLedgerLocalRepositoryImpl(factory),
        )
        // Jane kept 2500 from an exchange, and the store lets customers keep credit.
        credit.pushEntry(
            CreditLedgerEntryDomain(
                id = "keep", businessId = biz, kind = CreditLedgerKind.ISSUE, amount = 2500.0, createdBy = "owner", createdAt = t0,
                voucherCode = "C-R1", orderId = "x1", customerPhone = "0712000111", customerName = "Jane",
            )
        ).data()
        // The policy is saved locally, unsynced, with leftover mode STORE_CREDIT. The test then
        // waits for storeCreditAvailable to turn true before looking credit up.
        val policies = ReturnPolicyLocalRepositoryImpl(factory)
        policies.savePolicyUnsynced(ReturnPolicyDomain(businessId = biz, mode = ReturnPolicyMode.ALL, leftoverMode = LeftoverMode.STORE_CREDIT)).data()

        // "Use on a sale" in the credit book opened order o9 for her; a 500 item is on it.
        val router = StoreCreditUseRouter().apply { start(StoreCreditUse("o9", biz, "cashier", holderKey = "0712000111", holderName = "Jane")) }
        val payments = PaymentLocalRepositoryImpl(factory)
        // The local payment, policy and credit repositories and the router are real, and the rest
        // are proxies. The subscription fake answers observeStatus with a Free status whose trial
        // is active.
        val model = PaymentScreenModel(
            paymentRepository = fake(), mpesaRepository = fake(), retryManager = fake(), paymentLocalRepository = payments,
            checkoutDiscountBuilder = fake(), mpesaPaymentDraftGateway = MpesaPaymentDraftGatewayImpl(payments),
            networkMonitor = online, analyticsTracker = fake(), exchangeLocalRepository = fake(),
            returnPolicyLocalRepository = policies, storeCreditRepository = credit, storeCreditUseRouter = router,
            subscriptionRepository = fake { if (it == "observeStatus") flowOf(SubscriptionStatus.Free.copy(isTrialActive = true)) else null },
            orderLocalRepository = fake(),
        )
        // The 500 item, the order total and the 500 passed to InitializePayment and
        // ApplyStoreCredit all agree.
        val socks = OrderItemDomain(businessId = biz, id = "o9-i1", orderId = "o9", productItemId = "p2", name = "Socks", quantity = 1.0, price = 500.0, totalPrice = 500.0)
        val order = OrderDomain(orderId = "o9", businessId = biz, userId = "cashier", customerName = "Jane", status = OrderStatus.ACTIVE,
            items = listOf(socks), totalAmount = 500.0, createdAt = t0, updatedAt = t0)

        // The payment panel opens on her credit; the cashier looks it up and uses it.
        model.onAction(PaymentAction.InitializePayment(500, order))
        assertEquals(PaymentMethod.STORE_CREDIT to "0712000111", model.state.value.let { it.selectedPaymentMethod to it.storeCredit.query })
        // storeCreditAvailable comes through the model's flows, so the test waits for it with a 5
        // s cap instead of reading it at once.
        withTimeout(5_000) { model.state.first { it.storeCreditAvailable } }
        model.onAction(PaymentAction.LookupStoreCredit(biz))
        assertEquals(2500.0, withTimeout(5_000) { model.state.first { it.storeCredit.credit != null } }.storeCredit.credit?.balance)
        // Applying 500 of credit against the 500 owed leaves one STORE_CREDIT split of 500, and
        // remainingAmount drops to 0.
        model.onAction(PaymentAction.ApplyStoreCredit(500, 500, "o9", biz))
        assertEquals(listOf(PaymentMethod.STORE_CREDIT to 500), model.state.value.splitPayments.map { it.method to it.paidAmount })
        assertEquals(0, model.state.value.remainingAmount)

        // Completing the sale spends the credit before the order is stored.
        val sync = fake<BackgroundSyncManager>()
        val orders = OrderLocalRepositoryImpl(factory)
        // CatalogScreenModel gets the same credit repository as the payment model, so its spend at
        // completion lands in the ledger that the final lookup reads. ExchangeCreditKeeper shares
        // the same fake sync manager.
        val catalog = CatalogScreenModel(
            fake(), orders, CheckoutLocalRepositoryImpl(factory), CatalogOrderHydratorImpl(orders, payments), fake(), fake(), fake(),
            sync, fake(), fake(), credit, fake(), fake(), ExchangeCreditKeeper(fake(), sync),
        )
        // The completed copy carries the payments that processPayments builds from the model's
        // split payments for business biz and order o9.
        val paid = order.copy(status = OrderStatus.COMPLETED, payment = model.state.value.processPayments(biz, "o9"))
        // assertIs checks only that the result is a Success carrying a Boolean, not the Boolean's
        // value.
        assertIs<DataResult.Success<Boolean>>(catalog.updateOrderWithPaymentsSync(paid))

        // The status is read straight from the database through queries, not through a repository.
        assertEquals("COMPLETED", queries.getOrderById("o9").executeAsOne().status)
        // 2500 issued minus the 500 spent on o9 leaves a found balance of 2000.
        assertEquals(2000.0, assertIs<StoreCreditLookupResult.Found>(credit.lookup(biz, "0712000111")).credit.balance)
    }
}
