/*
 * Checks that a restaurant sale of a menu item uses up the raw materials in its bill of materials,
 * both on the device and on a local Supabase stub. The flour is written to the device and to the
 * stub, and the menu item is created on the device with a BOM that names the flour. The test then
 * completes a cash payment through the checkout use case, which is built from real product and
 * raw-material repositories plus proxies, and checks the remaining stock. Finally it pushes the
 * changed raw material and reads it back from the backend.
 */
package com.garmenix.project.ui.screens.inventory.rawmaterial

import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.pointNetworkProbeAtClosedPort
import com.garmenix.project.data.repositories.local.LocalDatabaseTest
import com.garmenix.project.data.repositories.local.data
import com.garmenix.project.data.repositories.local.repositories.ProductLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.ProductUpdateLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.ProductVariantLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.RawMaterialLocalRepositoryImpl
import com.garmenix.project.data.repositories.remote.RawMaterialRepositoryImpl
import com.garmenix.project.data.repositories.remote.stubSupabaseClient
import com.garmenix.project.data.services.sqldelight.ProductConsumptionLocalPersistenceService
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.PaymentDomain
import com.garmenix.project.domain.models.supabase.PaymentMethod
import com.garmenix.project.domain.models.supabase.inventory.BOMDomain
import com.garmenix.project.domain.models.supabase.inventory.BOMDomainItem
import com.garmenix.project.domain.models.supabase.inventory.RawMaterialDomain
import com.garmenix.project.domain.services.NotificationService
import com.garmenix.project.domain.services.NotificationTrigger
import com.garmenix.project.domain.usecases.CheckoutInventoryUseCaseImpl
import com.garmenix.project.domain.usecases.CheckoutResult
import com.garmenix.project.domain.usecases.checkoutstock.CheckoutStockCheckImpl
import com.garmenix.project.domain.usecases.inventorydeduction.InventoryDeductionUseCaseImpl
import com.garmenix.project.domain.usecases.inventorydeduction.ProcessInventoryDeductionImpl
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptorImpl
import com.garmenix.project.sources.remote.supabase.storage.rawmaterial.RawMaterialNetworkDataSourceImpl
import com.garmenix.project.ui.screens.composables.dialogs.payment.PaymentUiState
import com.garmenix.project.ui.screens.inventory.product.ProductMutationUseCaseImpl
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import java.lang.reflect.Proxy
import kotlin.io.path.createTempDirectory
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import stubs.supabase.startSupabaseStub

class BillOfMaterialsJobTest : LocalDatabaseTest() {
    /**
     * Each test instance gets its own stub and data folder; stopStub shuts it down after each
     * test.
     */
    private val stub = startSupabaseStub(port = 0, dataDir = createTempDirectory("supabase-stub").toFile())

    @BeforeTest
    fun setUp() {
        // The connectivity probe points at a closed port on this machine, so the device reads offline.
        pointNetworkProbeAtClosedPort()
    }

    @AfterTest
    fun stopStub() = stub.stop()

    /**
     * Every method on one fake gets the same answer, because it depends only on the method name.
     * Methods whose names start with "observe" fall back to an empty flow, and all other methods
     * fall back to null.
     */
    private inline fun <reified T> fake(crossinline answer: (String) -> Any? = { null }): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ ->
            answer(method.name) ?: if (method.name.startsWith("observe")) emptyFlow<Nothing>() else null
        } as T

    @Test
    fun `a restaurant sale of a menu item uses up the raw materials of its bill of materials, on the device and the backend`() = runBlocking {
        val client = stubSupabaseClient(stub.url)
        client.auth.signUpWith(Email) { email = "owner@example.com"; password = "secret-123" }
        val remote = RawMaterialRepositoryImpl(RawMaterialNetworkDataSourceImpl(client, SupabaseTokenInterceptorImpl(client)))
        val products = ProductLocalRepositoryImpl(factory)
        val rawMaterials = RawMaterialLocalRepositoryImpl(factory)
        // The raw material form's save: on the device, then to the backend.
        val flour = RawMaterialDomain(businessId = biz, name = "Flour 20 kg", id = "flour", quantity = 20.0, unitOfMeasure = "kg")
        // The flour is stored on the device as unsynced, with "owner" and "New item" as the
        // remaining arguments. It is then created on the backend, so the later update has a row of
        // the same id to change.
        rawMaterials.insertRawMaterialUnsynced(flour, "owner", "New item").data()
        remote.createRawMaterial(flour, biz).data()
        // The menu item as the product form builds it: the BOM carries no ids of its own.
        val chapati = product(stock = 10.0).copy(
            name = "Chapati", bom = BOMDomain(businessId = biz, components = listOf(BOMDomainItem(rawMaterialId = "flour", quantity = 0.25, unit = "kg"))),
        )
        // The menu item is written to the device only, with its BOM of 0.25 kg of flour per unit.
        ProductMutationUseCaseImpl(
            fake(), products, ProductVariantLocalRepositoryImpl(factory), ProductUpdateLocalRepositoryImpl(factory), fake(), NetworkMonitor(), fake(),
        ).createLocal(chapati, emptyList(), "owner", null).data()

        // Every call on the first fake in the deduction chain returns Success(0.0).
        val checkout = CheckoutInventoryUseCaseImpl(
            InventoryDeductionUseCaseImpl(ProcessInventoryDeductionImpl(fake { DataResult.Success(0.0) }, products)),
            products, fake(), rawMaterials, ProductConsumptionLocalPersistenceService(factory),
            NotificationTrigger(NotificationService(fake()), fake(), fake()), CheckoutStockCheckImpl(products, fake()),
        )
        // A single cash payment that covers the full total of 100.
        val cash = PaymentDomain(paymentId = "pay1", totalAmount = 100, paidAmount = 100, method = PaymentMethod.CASH)
        // Payment processing returns the one cash payment, and the order update always succeeds,
        // so the outcome depends on the stock handling.
        val result = checkout.completePayment(
            order = sale(quantity = 2.0),
            paymentState = PaymentUiState(splitPayments = listOf(cash), totalAmount = 100, remainingAmount = 0),
            businessType = BusinessType.RestaurantStore,
            processPayments = { _, _ -> listOf(cash) },
            updateOrderWithPaymentsSync = { _, _ -> DataResult.Success(true) },
        )

        assertIs<CheckoutResult.Success>(result)
        val used = rawMaterials.getRawMaterialById("flour").data()!!
        // Selling 2 units at 0.25 kg each uses 0.5 kg, so the flour goes from 20 to 19.5.
        assertEquals(19.5, used.quantity)
        // The menu item's own stock drops by the 2 units sold, from 10 to 8.
        assertEquals(8.0, products.getProductById("p1").data()?.currentStock)
        // The sync's push of the changed raw material reaches the backend row of the same id.
        remote.updateRawMaterial(used).data()
        // first() takes the flow's first emission, which must list only the flour, now at 19.5.
        assertEquals(listOf("flour" to 19.5), remote.fetchRawMaterials(biz).data().first().map { it.id to it.quantity })
    }
}
