/*
 * Runs the restock receiving and preview screen models against the local test database, with
 * reflective fakes for collaborators that no case depends on. Each receiving case stores one
 * request with one line and loads it into RestockReceivingScreenModel. It then enters a received
 * quantity and marks it received, and checks product or variant stock, the line's received
 * quantity, the request status and the stock-change records. Two cases start a local Supabase
 * stub: one races a late delivery against SupplySyncPusher's upload of a partial one, and the
 * other checks how an unknown backend status is read.
 */
package com.garmenix.project.ui.screens.inventory.restock

import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.data.repositories.local.LocalDatabaseTest
import com.garmenix.project.data.repositories.local.data
import com.garmenix.project.data.repositories.local.repositories.ProductLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.ProductUpdateLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.ProductVariantLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.RestockRequestLocalRepositoryImpl
import com.garmenix.project.data.setMainAndGoOffline
import com.garmenix.project.data.repositories.local.repositories.SyncRetryLocalRepositoryImpl
import com.garmenix.project.data.repositories.remote.RestockRequestRepositoryImpl
import com.garmenix.project.data.repositories.remote.stubSupabaseClient
import com.garmenix.project.data.sync.SyncLocalRepositories
import com.garmenix.project.data.sync.SyncRemoteRepositories
import com.garmenix.project.data.sync.push.RemoteCatalogIds
import com.garmenix.project.data.sync.push.SupplySyncPusher
import com.garmenix.project.data.sync.retry.SyncRetryGate
import com.garmenix.project.domain.repositories.supabase.RestockRequestRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptorImpl
import com.garmenix.project.sources.remote.supabase.storage.restock.RestockRequestNetworkDataSourceImpl
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import kotlin.io.path.createTempDirectory
import kotlin.test.assertNotNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import stubs.supabase.startSupabaseStub
import com.garmenix.project.domain.models.RestockLineItem
import com.garmenix.project.domain.models.RestockRequestDomain
import com.garmenix.project.domain.models.RestockRequestStatus
import com.garmenix.project.domain.models.supabase.inventory.ProductVariantDomain
import com.garmenix.project.domain.models.supabase.inventory.UpdateType
import com.garmenix.project.domain.repositories.SubscriptionStatus
import com.garmenix.project.domain.usecases.RestockDocumentBrandingUseCase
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
    /**
     * Makes a dynamic proxy for interface T whose every method returns what answer gives for the
     * method's name, ignoring arguments; the default answer is null, and a caller can record the
     * names to see which methods were called.
     */
    private inline fun <reified T> fake(crossinline answer: (String) -> Any? = { null }): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ -> answer(method.name) } as T

    // The connectivity probe points at a closed port on this machine, so stock is saved on the device only.
    @BeforeTest
    fun setUp() = setMainAndGoOffline()

    @AfterTest
    fun tearDown() = Dispatchers.resetMain()

    /**
     * Stores request rr1 with the given single line and builds the receiving model over the real
     * local repositories. It then waits until Load has filled the lines; the operator fake answers
     * every call with a flow of owner.
     */
    private suspend fun loaded(line: RestockLineItem, sync: BackgroundSyncManager = fake()): RestockReceivingScreenModel {
        val products = ProductLocalRepositoryImpl(factory)
        val variants = ProductVariantLocalRepositoryImpl(factory)
        val restock = RestockRequestLocalRepositoryImpl(factory)
        restock.insertRestockRequestWithLines(
            RestockRequestDomain(id = "rr1", businessId = biz, businessName = "Corner shop", requestDate = 0L, items = emptyList()),
            listOf(line),
        ).data()
        val mutations = ProductMutationUseCaseImpl(
            fake(), products, variants, ProductUpdateLocalRepositoryImpl(factory), fake(), NetworkMonitor(), fake(),
        )
        val model = RestockReceivingScreenModel(restock, products, variants, mutations, fake { flowOf("owner") }, sync)
        model.onAction(RestockReceivingAction.Load("rr1"))
        // Load completes asynchronously, so this polls every 10 ms and fails after 5 seconds if no
        // line appears.
        withTimeout(5_000) { while (model.state.value.lines.isEmpty()) delay(10) }
        return model
    }

    /**
     * Enters qty for line rl1 and marks the request received. It waits for both the expected
     * status and isSaving turning false, so the checks that follow read a settled state.
     */
    private suspend fun RestockReceivingScreenModel.receive(qty: String, status: RestockRequestStatus) = withTimeout(5_000) {
        onAction(RestockReceivingAction.SetReceivedQty("rl1", qty))
        onAction(RestockReceivingAction.MarkAsReceived)
        while (state.value.request?.status != status || state.value.isSaving) delay(10)
    }

    @Test
    fun `a short delivery adds what came to stock and leaves the request partly received until the rest arrives`() = runBlocking {
        val products = ProductLocalRepositoryImpl(factory)
        val updates = ProductUpdateLocalRepositoryImpl(factory)
        val restock = RestockRequestLocalRepositoryImpl(factory)
        // Product p1 starts with 2 on hand against an order of 10.
        products.insertProduct(product(stock = 2.0)).data()
        val model = loaded(
            RestockLineItem(
                id = "rl1", requestId = "rr1", businessId = biz, productId = "p1", productName = "Tea",
                currentStockAtRequest = 2.0, orderQty = 10.0,
            )
        )

        // Receiving 8 of 10 takes stock from 2 to 2 + 8 = 10, and the line records 8. That leaves
        // 10 - 8 = 2 to come, so the request is only partly received.
        model.receive("8", RestockRequestStatus.PARTIALLY_RECEIVED)
        assertEquals(10.0, products.getProductById("p1").data()?.currentStock)
        assertEquals(listOf(8.0), restock.observeRestockRequestLines("rr1").first().map { it.receivedQty })
        assertEquals(2.0, model.state.value.lines.single().remainingQty)

        // The remaining 2 bring stock to 12 and close the request, which makes the screen
        // read-only. Each delivery leaves its own RESTOCK_RECEIVED change, 8 and 2, and the list
        // is sorted so the check does not depend on stored order.
        model.receive("2", RestockRequestStatus.RECEIVED)
        assertEquals(12.0, products.getProductById("p1").data()?.currentStock)
        assertTrue(model.state.value.isReadOnly)
        assertEquals(RestockRequestStatus.RECEIVED, restock.getRestockRequestById("rr1").data()?.status)
        assertEquals(
            listOf(8.0, 2.0),
            updates.getProductUpdatesByProductId("p1").data().filter { it.updateType == UpdateType.RESTOCK_RECEIVED }
                .map { it.quantityChange }.sortedDescending(),
        )
    }

    @Test
    fun `a delivery for a product no longer on the device is not marked received and stays open`() = runBlocking {
        val restock = RestockRequestLocalRepositoryImpl(factory)
        val model = loaded(
            RestockLineItem(id = "rl1", requestId = "rr1", businessId = biz, productId = "gone", productName = "Tea", currentStockAtRequest = 0.0, orderQty = 5.0)
        )

        // No product named gone exists locally, so the line keeps a null received quantity and all
        // 5 remain. The helper still waits for the request to show PARTIALLY_RECEIVED.
        model.receive("5", RestockRequestStatus.PARTIALLY_RECEIVED)

        assertEquals(listOf(null), restock.observeRestockRequestLines("rr1").first().map { it.receivedQty })
        assertEquals(5.0, model.state.value.lines.single().remainingQty)
    }

    @Test
    fun `a variant's delivery is added to that variant, its product's stock follows and the change is pushed`() = runBlocking {
        val variants = ProductVariantLocalRepositoryImpl(factory)
        // The variant and its parent product both start at 10.
        ProductLocalRepositoryImpl(factory).insertProduct(product(stock = 10.0)).data()
        variants.insertVariant(ProductVariantDomain(id = "v1", parentProductId = "p1", businessId = biz, currentStock = 10.0)).data()
        val pushes = mutableListOf<String>()
        val line = RestockLineItem(
            id = "rl1", requestId = "rr1", businessId = biz, productId = "v1", isVariant = true, productName = "Tea Red",
            currentStockAtRequest = 10.0, orderQty = 5.0,
        )

        // The sync fake records the name of each method called on it. Receiving all 5 lifts the
        // variant to 15, the parent follows to 15, and requestPushNow is the only call recorded.
        loaded(line, fake { pushes += it; null }).receive("5", RestockRequestStatus.RECEIVED)
        assertEquals(15.0, variants.getVariantById("v1").data()?.currentStock)
        assertEquals(15.0, ProductLocalRepositoryImpl(factory).getProductById("p1").data()?.currentStock)
        assertEquals(listOf("requestPushNow"), pushes)
    }

    @Test
    fun `a restock request saved from its preview is kept on the device and pushed at once`() = runBlocking {
        val restock = RestockRequestLocalRepositoryImpl(factory)
        val pushes = mutableListOf<String>()
        // Every branding input is a fake flow: null for the first two and Free for the
        // subscription status.
        val branding = RestockDocumentBrandingUseCase(fake { flowOf(null) }, fake { flowOf(null) }, fake { flowOf(SubscriptionStatus.Free) })
        val model = RestockPreviewScreenModel(restock, branding, fake { pushes += it; null })
        model.onAction(
            RestockPreviewAction.SetRequest(
                RestockRequestDomain(id = "rr1", businessId = biz, businessName = "Corner shop", requestDate = 0L, items = emptyList()),
            )
        )
        model.onAction(RestockPreviewAction.Save)
        // Save completes asynchronously; the loop waits up to 5 seconds for isSaved.
        withTimeout(5_000) { while (!model.state.value.isSaved) delay(10) }

        // The saved request is listed as unsynced for the business, and the sync manager was asked
        // for an immediate push exactly once.
        assertEquals(listOf("rr1"), restock.getUnsyncedRestockRequests(biz).data().map { it.id })
        assertEquals(listOf("requestPushNow"), pushes)
    }

    @Test
    fun `the rest of a delivery received while the partial one is being pushed reaches the backend as received`() = runBlocking<Unit> {
        val stub = startSupabaseStub(port = 0, dataDir = createTempDirectory("supabase-stub").toFile())
        try {
            val client = stubSupabaseClient(stub.url)
            client.auth.signUpWith(Email) { email = "owner@example.com"; password = "secret-123" }
            // The line has no product id; after 4 of 10 are received, the request waits in
            // PARTIALLY_RECEIVED.
            val model = loaded(
                RestockLineItem(id = "rl1", requestId = "rr1", businessId = biz, productId = null, productName = "Tea", currentStockAtRequest = 2.0, orderQty = 10.0)
            )
            model.receive("4", RestockRequestStatus.PARTIALLY_RECEIVED)
            val network = RestockRequestRepositoryImpl(RestockRequestNetworkDataSourceImpl(client, SupabaseTokenInterceptorImpl(client)))
            // The rest is received while the push that read the partial delivery is under way.
            val remote = object : RestockRequestRepository by network {
                override suspend fun syncRestockRequestLines(request: RestockRequestDomain) = network.syncRestockRequestLines(request)
                    .also { if (request.status == RestockRequestStatus.PARTIALLY_RECEIVED) model.receive("6", RestockRequestStatus.RECEIVED) }
            }
            // Serves as the answer for two remote fakes, so any method on them returns a success
            // with an empty id set.
            val noneRemote = { _: String -> DataResult.Success(emptySet<String>()) }
            // Only the restock request repository is real here; every other positional slot is a
            // fake that returns null.
            val local = SyncLocalRepositories(
                fake(), fake(), fake(), fake(), fake(), fake(), fake(), fake(), fake(), fake(), fake(), fake(), fake(), fake(),
                RestockRequestLocalRepositoryImpl(factory), fake(),
            )
            val remotes = SyncRemoteRepositories(
                fake(), fake(), fake(noneRemote), fake(), fake(), fake(noneRemote), fake(), fake(), fake(), fake(), fake(), fake(), remote, fake(), fake(),
            )
            // The retry gate keeps its state in the local database, and RemoteCatalogIds reads
            // through the same remotes.
            val pusher = SupplySyncPusher(local, remotes, SyncRetryGate(SyncRetryLocalRepositoryImpl(factory)), RemoteCatalogIds(remotes))
            // The first push uploads the partial delivery and triggers the late receipt. The
            // second must pick the request up again, now RECEIVED, for the backend row to end up
            // received.
            pusher.pushPendingRestockRequests(biz)
            pusher.pushPendingRestockRequests(biz)

            // The backend must hold exactly one request row, with status RECEIVED and received_at
            // set.
            val row = stub.store.rows("restock_requests").single()
            assertEquals("RECEIVED", row["status"]?.jsonPrimitive?.content)
            assertNotNull(row["received_at"]?.jsonPrimitive?.content)
        } finally {
            stub.stop()
        }
    }

    @Test
    fun `a request the backend keeps under a status this version doesn't know is read as sent`() = runBlocking<Unit> {
        val stub = startSupabaseStub(port = 0, dataDir = createTempDirectory("supabase-stub").toFile())
        try {
            val client = stubSupabaseClient(stub.url)
            client.auth.signUpWith(Email) { email = "owner@example.com"; password = "secret-123" }
            // Writes request rr9 straight into the stub with status CANCELLED, bypassing the app.
            // The fetch below therefore meets a status it cannot match, and the assertion expects
            // it to fall back to SENT.
            stub.store.write { insert("restock_requests", buildJsonObject { put("id", "rr9"); put("business_id", biz); put("status", "CANCELLED") }) }
            val network = RestockRequestRepositoryImpl(RestockRequestNetworkDataSourceImpl(client, SupabaseTokenInterceptorImpl(client)))

            assertEquals(listOf(RestockRequestStatus.SENT), network.fetchRestockRequests(biz).data().map { it.status })
        } finally {
            stub.stop()
        }
    }
}
