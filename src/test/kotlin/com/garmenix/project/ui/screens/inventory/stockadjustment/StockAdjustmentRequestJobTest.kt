/*
 * Runs the stock adjustment screen model against a local Supabase stub for live product stock, and
 * against the local database for adjustment requests. A cashier submits a correction, which is
 * kept as a pending request while the backend stock stays unchanged. After the operator switches
 * to the owner and approves it, the request records the approver and the backend stock takes the
 * counted value. The operator comes from a preference proxy that reads a mutable field, so
 * changing that field between actions changes who acts next.
 */
package com.garmenix.project.ui.screens.inventory.stockadjustment

import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.RetryManager
import com.garmenix.project.data.repositories.local.LocalDatabaseTest
import com.garmenix.project.data.repositories.local.data
import com.garmenix.project.data.repositories.local.repositories.StockAdjustmentRequestLocalRepositoryImpl
import com.garmenix.project.data.repositories.remote.product.ProductRepositoryImpl
import com.garmenix.project.data.repositories.remote.stubSupabaseClient
import com.garmenix.project.data.setMainAndGoOffline
import com.garmenix.project.domain.models.supabase.inventory.StockAdjustmentItemType
import com.garmenix.project.domain.models.supabase.inventory.StockAdjustmentStatus
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.domain.usecases.StockAdjustmentDecisionUseCaseImpl
import com.garmenix.project.sources.remote.clients.supabase.api.services.ImageStorageApiClientImpl
import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptorImpl
import com.garmenix.project.sources.remote.supabase.storage.product.ProductBatchNetworkDataSourceImpl
import com.garmenix.project.sources.remote.supabase.storage.product.ProductItemNetworkDataSourceImpl
import com.garmenix.project.sources.remote.supabase.storage.product.ProductUpdatesNetworkDataSourceImpl
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import io.github.jan.supabase.postgrest.postgrest
import java.lang.reflect.Proxy
import kotlin.io.path.createTempDirectory
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import stubs.supabase.startSupabaseStub

@OptIn(ExperimentalCoroutinesApi::class)
class StockAdjustmentRequestJobTest : LocalDatabaseTest() {
    /**
     * Each test class instance starts its own stub, with a fresh temporary data directory;
     * tearDown stops it.
     */
    private val stub = startSupabaseStub(port = 0, dataDir = createTempDirectory("supabase-stub").toFile())

    /** Whoever works the till now: the cashier asks, the owner decides. */
    private var operator = "cashier"
    /**
     * Builds the flow from operator at call time, so each call to readActiveOperatorId sees the
     * most recently set value; every other method returns a flow of null.
     */
    private val preferences = Proxy.newProxyInstance(
        PreferenceRepository::class.java.classLoader, arrayOf(PreferenceRepository::class.java),
    ) { _, method, _ -> if (method.name == "readActiveOperatorId") flowOf(operator) else flowOf(null) } as PreferenceRepository

    @BeforeTest
    fun setUp() = setMainAndGoOffline()

    @AfterTest
    fun tearDown() {
        Dispatchers.resetMain()
        stub.stop()
    }

    @Test
    fun `a cashier's stock correction waits for the owner and changes live stock only once approved`() = runBlocking {
        val client = stubSupabaseClient(stub.url)
        client.auth.signUpWith(Email) { email = "owner@example.com"; password = "secret-123" }
        val interceptor = SupabaseTokenInterceptorImpl(client)
        val products = ProductRepositoryImpl(
            ProductItemNetworkDataSourceImpl(client, interceptor, ImageStorageApiClientImpl(stub.url, "stand-in-anon-key", client)),
            ProductBatchNetworkDataSourceImpl(client, interceptor),
            ProductUpdatesNetworkDataSourceImpl(client, interceptor),
        )
        // Product p1 is created on the backend with stock 20, for business biz, by owner.
        products.createProductItem(product(stock = 20.0), biz, "owner").data()
        val requests = StockAdjustmentRequestLocalRepositoryImpl(factory)
        // The RetryManager proxy answers every call with null.
        val retries = Proxy.newProxyInstance(RetryManager::class.java.classLoader, arrayOf(RetryManager::class.java)) { _, _, _ -> null } as RetryManager
        val model = StockAdjustmentScreenModel(
            products, requests, preferences, retries, NetworkMonitor(),
            StockAdjustmentDecisionUseCaseImpl(products, requests, preferences),
        )
        // Reads current_stock from the only products row on the stub; single fails the test if
        // there are none or several.
        suspend fun liveStock() = client.postgrest.from("products").select().decodeList<JsonObject>()
            .single()["current_stock"]!!.jsonPrimitive.content.toDouble()
        // Polls the local requests for up to 5 seconds until one exists, then returns it; single
        // also fails if more than one was stored.
        suspend fun stored() = withTimeout(5_000) {
            var list = requests.getStockAdjustmentRequestsByBusinessId(biz).data()
            while (list.isEmpty()) { delay(10); list = requests.getStockAdjustmentRequestsByBusinessId(biz).data() }
            list.single()
        }

        // Counting 17 where 20 was recorded gives a delta of 17 - 20 = -3, and the reason "
        // Damaged " is stored trimmed as Damaged.
        model.onAction(StockAdjustmentAction.Submit("p1", "Tea", StockAdjustmentItemType.PRODUCT, biz, 20.0, 17.0, " Damaged "))
        val pending = stored()
        assertEquals(StockAdjustmentStatus.PENDING, pending.status)
        assertEquals(-3.0 to "Damaged", pending.deltaQuantity to pending.reason)
        assertEquals("cashier", pending.requestedBy)
        // While the request is pending, the backend stock still reads 20.
        assertEquals(20.0, liveStock())

        // From here readActiveOperatorId yields owner, so the approval is recorded under the
        // owner.
        operator = "owner"
        model.onAction(StockAdjustmentAction.Approve(pending.id))
        // Approval completes asynchronously, so this re-reads the stored request until its status
        // leaves PENDING.
        val approved = withTimeout(5_000) {
            var r = stored()
            while (r.status == StockAdjustmentStatus.PENDING) { delay(10); r = stored() }
            r
        }
        assertEquals(StockAdjustmentStatus.APPROVED to "owner", approved.status to approved.approvedBy)
        // Only after approval does the backend stock move to the counted 17.
        assertEquals(17.0, liveStock())
    }
}
