/*
 * Tests catalog selling against a real local database from LocalDatabaseTest, using its factory
 * and queries with the real local repositories. The CheckoutInventoryUseCaseImpl has real
 * deduction, consumption persistence and stock checks, and everything else is a reflective proxy.
 * One test runs a full cash sale from CatalogScreenModel through completePayment, then reads the
 * stored order, items, payment, stock and stock tracker. Two tests call saveOrderWithoutPayment
 * directly to check how much stock a save takes. The last checks the free plan's daily sales cap
 * flag.
 */
package com.garmenix.project.ui.screens.catalog

import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.data.repositories.local.LocalDatabaseTest
import com.garmenix.project.data.repositories.local.data
import com.garmenix.project.data.repositories.local.repositories.CheckoutLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.OrderLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.ProductBatchLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.PaymentLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.ProductLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.ProductUpdateLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.StockAdjustmentRequestLocalRepositoryImpl
import com.garmenix.project.data.repositories.remote.product.ProductBatchRepositoryImpl
import com.garmenix.project.data.services.sqldelight.ProductConsumptionLocalPersistenceService
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.repositories.SubscriptionRepository
import com.garmenix.project.domain.repositories.SubscriptionStatus
import com.garmenix.project.domain.repositories.sqldelight.OrderLocalRepository
import com.garmenix.project.domain.repositories.supabase.product.ProductBatchRepository
import com.garmenix.project.domain.models.supabase.PaymentDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductUpdateDomain
import com.garmenix.project.domain.models.supabase.PaymentMethod
import com.garmenix.project.domain.models.supabase.PaymentStatus
import com.garmenix.project.domain.services.NotificationService
import com.garmenix.project.domain.services.NotificationTrigger
import com.garmenix.project.domain.usecases.CheckoutInventoryUseCase
import com.garmenix.project.domain.usecases.CheckoutInventoryUseCaseImpl
import com.garmenix.project.domain.usecases.CheckoutResult
import com.garmenix.project.domain.usecases.StockTrackerDataUseCaseImpl
import com.garmenix.project.domain.usecases.checkoutstock.CheckoutStockCheckImpl
import com.garmenix.project.domain.usecases.inventorydeduction.InventoryDeductionUseCaseImpl
import com.garmenix.project.domain.usecases.inventorydeduction.ProcessInventoryDeductionImpl
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.ui.screens.composables.dialogs.payment.PaymentUiState
import com.garmenix.project.ui.screens.orders.exchange.ExchangeCreditKeeper
import java.lang.reflect.Proxy
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertTrue
import kotlin.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout

/**
 * The fake returns the answer for a method name. When that answer is null, it returns an empty
 * flow for names starting with observe or read and null otherwise. Collectors of unanswered
 * streams therefore finish instead of failing on null.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class CatalogCashSaleTest : LocalDatabaseTest() {
    /** Calls get [answer] by method name; unanswered streams are empty. */
    private inline fun <reified T> fake(crossinline answer: (String) -> Any? = { null }): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ ->
            answer(method.name)
                ?: if (method.name.startsWith("observe") || method.name.startsWith("read")) emptyFlow<Nothing>() else null
        } as T

    /**
     * Builds the screen model positionally. orders feeds both the model and
     * CatalogOrderHydratorImpl, checkout and subscription can be replaced per test, and the rest
     * are fakes.
     */
    private fun model(
        orders: OrderLocalRepository,
        checkout: CheckoutInventoryUseCase = fake(),
        subscription: SubscriptionRepository = fake(),
    ): CatalogScreenModel {
        // One sync fake goes to both the model and ExchangeCreditKeeper.
        val sync = fake<BackgroundSyncManager>()
        return CatalogScreenModel(
            fake(), orders, CheckoutLocalRepositoryImpl(factory), CatalogOrderHydratorImpl(orders, PaymentLocalRepositoryImpl(factory)),
            fake(), fake(), checkout, sync, subscription, fake(), fake(), fake(), fake(), ExchangeCreditKeeper(fake(), sync),
        )
    }

    // Unless given, batches are not tracked for these products, so stock moves through the product row alone.
    private fun checkout(
        products: ProductLocalRepositoryImpl,
        batches: ProductBatchRepository = fake { DataResult.Success(0.0) },
    ) = CheckoutInventoryUseCaseImpl(
        inventoryDeduction = InventoryDeductionUseCaseImpl(ProcessInventoryDeductionImpl(batches, products)),
        productLocal = products,
        productVariantLocalRepository = fake(),
        rawMaterialLocal = fake(),
        productConsumptionLocalPersistenceService = ProductConsumptionLocalPersistenceService(factory),
        notificationTrigger = NotificationTrigger(NotificationService(fake()), fake(), fake()),
        checkoutStockCheck = CheckoutStockCheckImpl(products, fake()),
    )

    /**
     * An unconfined Main runs the model's launched work eagerly, which lets some assertions follow
     * onAction with no wait.
     */
    @BeforeTest
    fun setUp() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @AfterTest
    fun tearDown() = Dispatchers.resetMain()

    @Test
    fun `a cash sale from the catalog stores the order, its items and payment and lowers stock`() = runBlocking {
        val products = ProductLocalRepositoryImpl(factory)
        val payments = PaymentLocalRepositoryImpl(factory)
        val checkout = checkout(products)
        val model = model(OrderLocalRepositoryImpl(factory), checkout)
        products.insertProduct(product(stock = 5.0)).data()
        // Stock starts at 5, and the row is read back so the model is given the stored product.
        val tea = products.getProductById("p1").data()!!

        // Open a walk-in order for the cashier and put two teas on it.
        val id = newCatalogOrder(biz, "cashier", customer = null).also { model.onAction(CatalogAction.CreateOrder(it, biz)) }.orderId
        // Waits until the new order is both the active one and listed in userOrdersList before
        // adding items to it.
        withTimeout(5_000) { model.state.first { s -> s.activeCustomerId == id && s.userOrdersList.orEmpty().any { it.orderId == id } } }
        model.onAction(CatalogAction.UpdateProduct(tea, 2.0))
        // The quantity shown for p1 is 3.0: the 5 in stock less the 2 just put on the order.
        assertEquals(3.0, model.state.value.productItemQuantities["p1"])
        // Items reach the database after the update, so the test polls every 10 ms for up to five
        // seconds.
        withTimeout(5_000) { while (queries.getOrderItemsByOrderId(id).executeAsList().isEmpty()) delay(10) }

        // Pay 100 in cash, the way the payment panel completes it.
        val cash = PaymentDomain(paymentId = "pay1", totalAmount = 100, paidAmount = 100, method = PaymentMethod.CASH)
        // One cash split of 100 covers the total, with 0 remaining. processPayments stamps the
        // order id, business id and COMPLETED status onto that payment, and
        // updateOrderWithPaymentsSync hands the order back to the model.
        val result = checkout.completePayment(
            order = model.state.value.activeOrder,
            paymentState = PaymentUiState(splitPayments = listOf(cash), totalAmount = 100, remainingAmount = 0),
            businessType = BusinessType.SalesStore,
            processPayments = { b, o -> listOf(cash.copy(orderId = o, businessId = b, status = PaymentStatus.COMPLETED)) },
            updateOrderWithPaymentsSync = { order, loading -> model.updateOrderWithPaymentsSync(order, loading) },
        )

        assertIs<CheckoutResult.Success>(result)
        assertEquals("COMPLETED", queries.getOrderById(id).executeAsOne().status)
        // One line is stored: quantity 2 for a total of 100.
        assertEquals(listOf(2.0 to 100.0), queries.getOrderItemsByOrderId(id).executeAsList().map { it.quantity to it.totalPrice })
        assertEquals(listOf("pay1"), payments.getPaymentsByOrderId(id).data().map { it.paymentId })
        // Stock goes from 5 to 3, less the 2 sold.
        assertEquals(3.0, products.getProductById("p1").data()?.currentStock)
        // The sale shows in the stock tracker within the free plan's one-day window.
        val free = fake<SubscriptionRepository> { if (it == "observeStatus") flowOf(SubscriptionStatus.Free) else null }
        // The tracker reads product updates, stock adjustment requests and products, with a
        // subscription fake that reports Free.
        val tracker = StockTrackerDataUseCaseImpl(ProductUpdateLocalRepositoryImpl(factory), StockAdjustmentRequestLocalRepositoryImpl(factory), products, free)
        // The sale appears as a single update of -2.0.
        assertEquals(listOf(-2.0), tracker.observe(biz).first().updates.map { it.quantityChange })
        // Newest first: the sale comes before an earlier restock.
        val earlier = Instant.parse("2026-01-05T08:00:00Z")
        val updates = ProductUpdateLocalRepositoryImpl(factory)
        // The restock of 5 is stored with createdAt and updateTime both set to the earlier
        // instant.
        updates.insertProductUpdatesBatch(listOf(ProductUpdateDomain(id = "r1", businessId = biz, productId = "p1", quantityChange = 5.0, createdAt = earlier, updateTime = earlier))).data()
        assertEquals(listOf(-2.0, 5.0), updates.getProductUpdatesByBusinessId(biz).data().map { it.quantityChange })
    }

    @Test
    fun `a line raised after it was saved takes only the extra stock, however often it is saved again`() = runBlocking {
        val products = ProductLocalRepositoryImpl(factory)
        val checkout = checkout(products)
        products.insertProduct(product(stock = 10.0)).data()
        // Two teas were already taken from stock; the cashier raised the line to three.
        val order = sale(quantity = 3.0).let { o -> o.copy(items = o.items.map { it.copy(isProcessed = true, processedQuantity = 2.0) }) }
        // Total 150 with 150 remaining, so nothing is paid on these saves.
        val payment = PaymentUiState(totalAmount = 150, remainingAmount = 150)

        // The second save is given the order the first save returned, as a repeated save would be.
        val saved = checkout.saveOrderWithoutPayment(order, payment)
        checkout.saveOrderWithoutPayment(saved, payment)

        // 10 in stock less only the extra 1 (3 on the line minus 2 already processed) leaves 9.
        // Deducting again on the second save would leave a lower figure.
        assertEquals(9.0, products.getProductById("p1").data()?.currentStock)
    }

    @Test
    fun `a sale of a product with no batches yet is taken from the batch made for its stock`() = runBlocking {
        val products = ProductLocalRepositoryImpl(factory)
        // Batches live in the same local database, and the remote side of
        // ProductBatchRepositoryImpl is a fake.
        val batches = ProductBatchLocalRepositoryImpl(factory)
        val checkout = checkout(products, ProductBatchRepositoryImpl(fake(), batches))
        products.insertProduct(product(stock = 10.0)).data()

        // Sells 3, with nothing paid, from a product with stock 10 and no batch rows yet.
        checkout.saveOrderWithoutPayment(sale(quantity = 3.0), PaymentUiState(totalAmount = 150, remainingAmount = 150))

        // Exactly one batch exists afterwards, holding 10 minus 3 = 7, and the product's stock
        // agrees.
        assertEquals(listOf(7.0), batches.getBatchesByProductId("p1").data().map { it.remainingQuantity })
        assertEquals(7.0, products.getProductById("p1").data()?.currentStock)
    }

    @Test
    fun `on the free plan the catalog reports the daily sales cap once today's count reaches it`() {
        // Orders answer getCompletedOrderCountToday with 10 and the plan streams Free. No database
        // rows are involved.
        val model = model(
            orders = fake { if (it == "getCompletedOrderCountToday") 10L else null },
            subscription = fake { if (it == "observeStatus") flowOf(SubscriptionStatus.Free) else null },
        )
        // Before any refresh the flag is off.
        assertFalse(model.state.value.salesCapReached)

        // Nothing waits between the refresh and the check. The test depends on the refresh having
        // finished when onAction returns, which the unconfined Main from setUp allows.
        model.onAction(CatalogAction.RefreshTodaysSalesCount(biz))

        // 10 completed sales today is enough to set salesCapReached on the free plan.
        assertTrue(model.state.value.salesCapReached)
    }
}
