package com.garmenix.project.ui.screens.inventory.restock

import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.repositories.local.LocalDatabaseTest
import com.garmenix.project.data.repositories.local.data
import com.garmenix.project.data.repositories.local.repositories.ProductLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.ProductUpdateLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.ProductVariantLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.RestockRequestLocalRepositoryImpl
import com.garmenix.project.data.setMainAndGoOffline
import com.garmenix.project.domain.models.RestockLineItem
import com.garmenix.project.domain.models.RestockRequestDomain
import com.garmenix.project.domain.models.RestockRequestStatus
import com.garmenix.project.domain.models.supabase.inventory.UpdateType
import com.garmenix.project.ui.screens.inventory.product.ProductMutationUseCaseImpl
import java.lang.reflect.Proxy
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.withTimeout

@OptIn(ExperimentalCoroutinesApi::class)
class RestockReceivingJobTest : LocalDatabaseTest() {
    private inline fun <reified T> fake(crossinline answer: (String) -> Any? = { null }): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ -> answer(method.name) } as T

    // The connectivity probe points at a closed port on this machine, so stock is saved on the device only.
    @BeforeTest
    fun setUp() = setMainAndGoOffline()

    @AfterTest
    fun tearDown() = Dispatchers.resetMain()

    @Test
    fun `a short delivery adds what came to stock and leaves the request partly received until the rest arrives`() = runBlocking {
        val products = ProductLocalRepositoryImpl(factory)
        val updates = ProductUpdateLocalRepositoryImpl(factory)
        val restock = RestockRequestLocalRepositoryImpl(factory)
        products.insertProduct(product(stock = 2.0)).data()
        restock.insertRestockRequestWithLines(
            RestockRequestDomain(id = "rr1", businessId = biz, businessName = "Corner shop", requestDate = 0L, items = emptyList()),
            listOf(
                RestockLineItem(
                    id = "rl1", requestId = "rr1", businessId = biz, productId = "p1", productName = "Tea",
                    currentStockAtRequest = 2.0, orderQty = 10.0,
                )
            ),
        ).data()
        val mutations = ProductMutationUseCaseImpl(
            fake(), products, ProductVariantLocalRepositoryImpl(factory), updates, fake(), NetworkMonitor(), fake(),
        )
        val model = RestockReceivingScreenModel(
            restock, products, ProductVariantLocalRepositoryImpl(factory), mutations, fake { flowOf("owner") },
        )
        suspend fun receive(qty: String, status: RestockRequestStatus) = withTimeout(5_000) {
            model.onAction(RestockReceivingAction.SetReceivedQty("rl1", qty))
            model.onAction(RestockReceivingAction.MarkAsReceived)
            while (model.state.value.request?.status != status || model.state.value.isSaving) delay(10)
        }
        model.onAction(RestockReceivingAction.Load("rr1"))
        withTimeout(5_000) { while (model.state.value.lines.isEmpty()) delay(10) }

        receive("8", RestockRequestStatus.PARTIALLY_RECEIVED)
        assertEquals(10.0, products.getProductById("p1").data()?.currentStock)
        assertEquals(listOf(8.0), restock.observeRestockRequestLines("rr1").first().map { it.receivedQty })
        assertEquals(2.0, model.state.value.lines.single().remainingQty)

        receive("2", RestockRequestStatus.RECEIVED)
        assertEquals(12.0, products.getProductById("p1").data()?.currentStock)
        assertTrue(model.state.value.isReadOnly)
        assertEquals(RestockRequestStatus.RECEIVED, restock.getRestockRequestById("rr1").data()?.status)
        assertEquals(
            listOf(8.0, 2.0),
            updates.getProductUpdatesByProductId("p1").data().filter { it.updateType == UpdateType.RESTOCK_RECEIVED }
                .map { it.quantityChange }.sortedDescending(),
        )
    }
}
