/*
 * Runs the orders screen model on the free plan against the local database, then exports the
 * listed orders with CsvExporter. Two sales are saved, one now and one ten days earlier, plus a
 * cash refund of 50 on today's sale. The model must list only today's order under a one-day
 * history window, and the order's CSV row must carry the refund. Collaborators the case does not
 * use are reflective proxies that return null; the subscription proxy is the one exception.
 */
package com.garmenix.project.ui.screens.orders

import com.garmenix.project.data.repositories.local.LocalDatabaseTest
import com.garmenix.project.data.repositories.local.data
import com.garmenix.project.data.repositories.local.repositories.CheckoutLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.OrderLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.OrderReturnLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.PaymentLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.ProductLocalRepositoryImpl
import com.garmenix.project.domain.models.OrderReturnDomain
import com.garmenix.project.domain.models.OrderReturnLineDomain
import com.garmenix.project.domain.models.ReturnDisposition
import com.garmenix.project.domain.models.supabase.PaymentMethod
import com.garmenix.project.domain.repositories.SubscriptionStatus
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.usecases.InstantManagerUseCaseImpl
import com.garmenix.project.domain.usecases.OrderQueryUseCaseImpl
import com.garmenix.project.domain.utils.CsvExporter
import com.garmenix.project.ui.screens.orders.exchange.ExchangeCreditKeeper
import java.lang.reflect.Proxy
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.time.Duration.Companion.days
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout

@OptIn(ExperimentalCoroutinesApi::class)
class OrdersHistoryExportTest : LocalDatabaseTest() {
    /**
     * Proxy for interface T: each method returns answer applied to the method's name, which is
     * null by default.
     */
    private inline fun <reified T> fake(crossinline answer: (String) -> Any? = { null }): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ -> answer(method.name) } as T

    @BeforeTest
    fun setUp() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @AfterTest
    fun tearDown() = Dispatchers.resetMain()

    @Test
    fun `on the free plan the orders list keeps today's sales only, and the export carries their refunds`() = runBlocking {
        // Both sale dates come from this one clock reading, so today's sale falls inside a one-day
        // window and the other lies ten days outside it.
        val now = OraClock.now()
        val checkout = CheckoutLocalRepositoryImpl(factory)
        checkout.saveOrderWithItemsAndPayments(sale("REGTODAY001").copy(createdAt = now, updatedAt = now)).data()
        checkout.saveOrderWithItemsAndPayments(sale("REGOLDER002").copy(createdAt = now - 10.days, updatedAt = now - 10.days)).data()
        // Product p1 exists with 0 stock, so the return's RESTOCK line has a product to add stock
        // to.
        ProductLocalRepositoryImpl(factory).insertProduct(product(stock = 0.0)).data()
        val returns = OrderReturnLocalRepositoryImpl(factory)
        // Refunds one Tea, worth 50, in cash from today's sale.
        returns.saveReturnWithStock(
            OrderReturnDomain(
                id = "r1", businessId = biz, orderId = "REGTODAY001", returnedBy = "cashier", reason = "Changed mind",
                refundAmount = 50.0, refundMethod = PaymentMethod.CASH, refundReference = null, note = null, returnedAt = now,
                lines = listOf(
                    OrderReturnLineDomain(
                        id = "rl1", returnId = "r1", businessId = biz, orderId = "REGTODAY001", orderItemId = "REGTODAY001-i1",
                        productId = "p1", variantId = null, name = "Tea", quantity = 1.0, refundAmount = 50.0,
                        disposition = ReturnDisposition.RESTOCK,
                    )
                ),
            )
        ).data()
        val orders = OrderLocalRepositoryImpl(factory)
        val model = OrderScreenModel(
            orderQueryUseCase = OrderQueryUseCaseImpl(orders, PaymentLocalRepositoryImpl(factory), returns, InstantManagerUseCaseImpl()),
            orderRealtimeObserver = fake(),
            retryManager = fake(),
            preferenceManager = fake(),
            orderLocal = orders,
            backgroundSyncManager = fake(),
            subscriptionRepository = fake { if (it == "observeStatus") flowOf(SubscriptionStatus.Free) else null },
            analyticsTracker = fake(),
            exchangeCreditKeeper = ExchangeCreditKeeper(fake(), fake()),
        )

        model.onAction(OrderAction.FetchOrders(biz))

        // Waits for a finished load that lists at least one order.
        val listed = withTimeout(5_000) { model.state.first { !it.loading && it.ordersList.orEmpty().isNotEmpty() } }
        // The free plan narrows history to 1 day, which drops the ten-day-old sale.
        assertEquals(1, listed.historyWindowDays)
        assertEquals(listOf("REGTODAY001"), listed.ordersList.orEmpty().map { it.orderId })
        // The export splits into exactly two lines: a header and one row for today's order.
        val csv = CsvExporter.ordersAsCsv(listed.ordersList.orEmpty()).decodeToString().lines()
        assertEquals(2, csv.size)
        // Field 0 is the order id without its first three characters. Fields 5 to 8 and field 10
        // read Tea x2, a total of 100.00, the 50.00 refund, 100.00 - 50.00 = 50.00, and CASH.
        assertEquals(listOf("TODAY001", "Tea x2", "100.00", "50.00", "50.00", "CASH"), csv[1].split(",").let { listOf(it[0], it[5], it[6], it[7], it[8], it[10]) })
    }
}
