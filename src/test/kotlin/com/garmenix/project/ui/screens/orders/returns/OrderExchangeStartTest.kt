/*
 * Runs an exchange end to end through OrderReturnScreenModel against the local database from
 * LocalDatabaseTest. The product and the sale are written first through the real repositories.
 * Then the model is driven through its actions in order: actor, load, form, outcome, quantity,
 * reason, customer name, submit. Only the policy source, sync manager and approval list are Proxy
 * fakes, while returns, exchanges and customers go to the database. The test waits for the
 * ExchangeStarted event and checks through queries the rows the submit left behind.
 */
package com.garmenix.project.ui.screens.orders.returns

import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.repositories.local.LocalDatabaseTest
import com.garmenix.project.data.repositories.local.data
import com.garmenix.project.data.repositories.local.repositories.CheckoutLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.CustomerLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.ExchangeLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.OrderReturnLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.ProductLocalRepositoryImpl
import com.garmenix.project.data.setMainAndGoOffline
import com.garmenix.project.domain.models.OrderReturnSource
import com.garmenix.project.domain.models.ReturnOutcome
import com.garmenix.project.domain.models.ReturnPolicyDomain
import com.garmenix.project.domain.models.ReturnPolicyMode
import com.garmenix.project.domain.models.supabase.DomainPredefinedRole
import java.lang.reflect.Proxy
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.withTimeout

@OptIn(ExperimentalCoroutinesApi::class)
class OrderExchangeStartTest : LocalDatabaseTest() {
    /**
     * Builds an interface fake with java.lang.reflect.Proxy: every call, whatever its arguments,
     * gets answer(method name), which defaults to null.
     */
    private inline fun <reified T> fake(crossinline answer: (String) -> Any? = { null }): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ -> answer(method.name) } as T

    /**
     * Main is swapped before each test and restored by tearDown with resetMain, so later tests
     * start from the default Main dispatcher.
     */
    @BeforeTest
    fun setUp() = setMainAndGoOffline()

    @AfterTest
    fun tearDown() = Dispatchers.resetMain()

    @Test
    fun `an exchange restocks the returned item, holds its value as credit on the source sale and opens the new order`() = runBlocking {
        val products = ProductLocalRepositoryImpl(factory)
        products.insertProduct(product(stock = 3.0)).data()
        CheckoutLocalRepositoryImpl(factory).saveOrderWithItemsAndPayments(sale()).data()
        val policy = ReturnPolicyDomain(businessId = biz, mode = ReturnPolicyMode.ALL, returnWindowDays = null)
        // The faked data use case answers any call with a flow holding this policy and empty
        // collections; the approval fake answers every call with a flow of an empty list.
        val model = OrderReturnScreenModel(
            dataUseCase = fake { flowOf(OrderReturnSource(policy, emptyList(), emptySet())) },
            orderReturnLocal = OrderReturnLocalRepositoryImpl(factory),
            exchangeLocal = ExchangeLocalRepositoryImpl(factory),
            backgroundSyncManager = fake(),
            approvalLocal = fake { flowOf(emptyList<Any>()) },
            customerLocal = CustomerLocalRepositoryImpl(factory),
            networkMonitor = NetworkMonitor(),
        )

        // The customer brings one of the two teas back and swaps it for something else.
        model.onAction(OrderReturnAction.SetActor(DomainPredefinedRole.OWNER, "cashier"))
        model.onAction(OrderReturnAction.Load(sale()))
        model.onAction(OrderReturnAction.OpenForm)
        model.onAction(OrderReturnAction.SetOutcome(ReturnOutcome.EXCHANGE))
        model.onAction(OrderReturnAction.SetQuantity("o1-i1", 1.0))
        model.onAction(OrderReturnAction.SetReason("Wrong flavour"))
        model.onAction(OrderReturnAction.SetExchangeCustomerName("Jane Buyer"))
        model.onAction(OrderReturnAction.Submit("cashier"))

        // The submit finishes asynchronously, so the test suspends on state until an
        // ExchangeStarted event appears; withTimeout turns a missing event into a failure after 5
        // seconds instead of a hang.
        val started = withTimeout(5_000) { model.state.first { it.event is OrderReturnEvent.ExchangeStarted } }
            .event as OrderReturnEvent.ExchangeStarted
        // The credit is the value of the one returned unit, 50.0, and the same amount is the
        // single ledger entry checked below.
        assertEquals(50.0, started.credit)
        // The pending exchange row ties the new order back to the sale o1, and the new order
        // itself is ACTIVE.
        assertEquals("o1", queries.getPendingExchange(started.exchangeOrderId).executeAsOne().sourceOrderId)
        assertEquals("ACTIVE", queries.getOrderById(started.exchangeOrderId).executeAsOne().status)
        // single() fails unless exactly one return row points at the exchange order; that row
        // belongs to the source sale o1.
        val recorded = queries.getOrderReturnsByExchangeOrderId(started.exchangeOrderId).executeAsList().single()
        assertEquals("o1", recorded.orderId)
        assertEquals(listOf(50.0), queries.getCreditLedgerByReturnId(recorded.id).executeAsList().map { it.amount })
        // 3.0 inserted plus the one unit taken back gives 4.0, so the returned tea went back into
        // stock.
        assertEquals(4.0, products.getProductById("p1").data()?.currentStock)
    }
}
