/*
 * Sends an M-Pesa prompt through MpesaRepositoryImpl and MpesaApiClientImpl to a local Supabase
 * stub, then waits for the payment model to book the tender. The stub records the push in its
 * mpesa_pushes table. The test requires the only split payment to carry that row's
 * checkout_request_id and 50, with nothing left to pay. Setup points the network-probe system
 * properties at the stub's port, and teardown restores Main and stops the stub.
 */
package com.garmenix.project.ui.screens.composables.dialogs.payment

import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.repositories.MpesaRepositoryImpl
import com.garmenix.project.data.repositories.local.LocalDatabaseTest
import com.garmenix.project.data.repositories.local.repositories.PaymentLocalRepositoryImpl
import com.garmenix.project.data.repositories.remote.stubSupabaseClient
import com.garmenix.project.domain.models.supabase.PaymentMethod
import com.garmenix.project.domain.services.StoreCreditUseRouter
import com.garmenix.project.sources.remote.clients.supabase.api.services.MpesaApiClientImpl
import java.lang.reflect.Proxy
import kotlin.io.path.createTempDirectory
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import stubs.supabase.startSupabaseStub
import stubs.supabase.str

/** An M-Pesa tender taken through the backend's payment proxy (the stand-in reports the push paid). */
@OptIn(ExperimentalCoroutinesApi::class)
class MpesaSaleStubTest : LocalDatabaseTest() {
    /**
     * Port 0 lets the system pick a port, and a new temp directory keeps this stub's rows apart
     * from other tests.
     */
    private val stub = startSupabaseStub(port = 0, dataDir = createTempDirectory("supabase-stub").toFile())

    /**
     * Every call on this proxy returns Unit whatever the method.
     */
    private inline fun <reified T> fake(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, _, _ -> Unit } as T

    @BeforeTest
    fun setUp() {
        // Real time: the status poll waits its interval before asking the proxy.
        Dispatchers.setMain(Dispatchers.Unconfined)
        // System properties are JVM-wide and stay set after this test, so any probe reading them
        // later also targets this host and port.
        System.setProperty("ora.network.probe.host", "127.0.0.1")
        System.setProperty("ora.network.probe.port", stub.port.toString())
    }

    @AfterTest
    fun tearDown() {
        Dispatchers.resetMain()
        stub.stop()
    }

    @Test
    fun `a prompt sent through the proxy is confirmed by its status and booked as the sale's M-Pesa tender`() = runBlocking {
        val payments = PaymentLocalRepositoryImpl(factory)
        // The device reads online whatever probe an earlier test in this JVM fixed.
        val online = NetworkMonitor().also { (it.isConnected as MutableStateFlow<Boolean>).value = true }
        val model = PaymentScreenModel(
            paymentRepository = fake(),
            mpesaRepository = MpesaRepositoryImpl(MpesaApiClientImpl(stub.url, "stand-in-anon-key", stubSupabaseClient(stub.url))),
            retryManager = fake(),
            paymentLocalRepository = payments,
            checkoutDiscountBuilder = fake(),
            mpesaPaymentDraftGateway = MpesaPaymentDraftGatewayImpl(payments),
            networkMonitor = online,
            analyticsTracker = fake(),
            exchangeLocalRepository = fake(),
            returnPolicyLocalRepository = fake(),
            storeCreditRepository = fake(),
            storeCreditUseRouter = StoreCreditUseRouter(),
            subscriptionRepository = fake(),
            orderLocalRepository = fake(),
        )

        // The amount of 50 equals the total of 50, so one M-Pesa tender covers the whole sale.
        model.onAction(PaymentAction.InitiateMpesaPayment("+254712345678", amount = 50, orderId = "o1", businessId = biz, totalAmount = 50))

        // The wait ends only when loading is over and an M_PESA split exists. The status poll
        // waits its interval in real time, so the cap is 15 s.
        val paid = withTimeout(15_000) { model.state.first { s -> !s.isMpesaLoading && s.splitPayments.any { it.method == PaymentMethod.M_PESA } } }
        // single() requires that exactly one push was recorded for this prompt.
        val push = stub.store.rows("mpesa_pushes").single()
        assertEquals(listOf(50 to push.str("checkout_request_id")), paid.splitPayments.map { it.paidAmount to it.paymentId })
        // The 50 paid by M-Pesa covers the 50 total, so nothing remains.
        assertEquals(0, paid.remainingAmount)
    }
}
