/*
 * Runs sales, stock and return flows through the remote repositories against a Supabase stub
 * server, with fixtures such as sale(), biz, t0 and factory taken from LocalDatabaseTest. Each
 * instance starts its own stub on a free port with a fresh data directory and stops it after the
 * test. Orders are created and read back through OrderRepositoryImpl. The stock test joins the
 * product, batch and update data sources. The return test moves an approval request from sent to
 * approved to completed by pushing a return that points at it.
 */
package com.garmenix.project.data.repositories.remote

import com.garmenix.project.data.repositories.local.LocalDatabaseTest
import com.garmenix.project.data.repositories.local.data
import com.garmenix.project.data.repositories.local.repositories.ProductBatchLocalRepositoryImpl
import com.garmenix.project.data.repositories.remote.product.ProductBatchRepositoryImpl
import com.garmenix.project.data.repositories.remote.product.ProductRepositoryImpl
import com.garmenix.project.data.repositories.remote.product.ProductUpdatesRepositoryImpl
import com.garmenix.project.domain.models.CreditLedgerEntryDomain
import com.garmenix.project.domain.models.CreditLedgerKind
import com.garmenix.project.domain.models.OrderReturnDomain
import com.garmenix.project.domain.models.OrderReturnLineDomain
import com.garmenix.project.domain.models.ReturnApprovalBlock
import com.garmenix.project.domain.models.ReturnApprovalDecision
import com.garmenix.project.domain.models.ReturnApprovalLineDomain
import com.garmenix.project.domain.models.ReturnApprovalRequestDomain
import com.garmenix.project.domain.models.ReturnApprovalStatus
import com.garmenix.project.domain.models.ReturnDisposition
import com.garmenix.project.domain.models.supabase.PaymentMethod
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.UpdateType
import com.garmenix.project.sources.remote.clients.supabase.api.services.ImageStorageApiClientImpl
import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptorImpl
import com.garmenix.project.sources.remote.supabase.storage.order.OrderNetworkDataSourceImpl
import com.garmenix.project.sources.remote.supabase.storage.payment.PaymentNetworkDataSourceImpl
import com.garmenix.project.sources.remote.supabase.storage.product.ProductBatchNetworkDataSourceImpl
import com.garmenix.project.sources.remote.supabase.storage.product.ProductItemNetworkDataSourceImpl
import com.garmenix.project.sources.remote.supabase.storage.product.ProductUpdatesNetworkDataSourceImpl
import com.garmenix.project.sources.remote.supabase.storage.returns.OrderReturnNetworkDataSourceImpl
import com.garmenix.project.sources.remote.supabase.storage.returns.ReturnApprovalNetworkDataSourceImpl
import kotlin.io.path.createTempDirectory
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlin.time.Instant
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import stubs.supabase.startSupabaseStub

/** Sales, stock and returns through the remote repositories against the Supabase stand-in on a loopback port. */
class SalesRemoteStubTest : LocalDatabaseTest() {
    private val stub = startSupabaseStub(port = 0, dataDir = createTempDirectory("supabase-stub").toFile())
    private val client = stubSupabaseClient(stub.url)
    private val interceptor = SupabaseTokenInterceptorImpl(client)

    @AfterTest
    fun stopStub() = stub.stop()

    @Test
    fun `a sale is stored with its items and payment and fetched back whole`() = runBlocking {
        val orders = OrderRepositoryImpl(OrderNetworkDataSourceImpl(client, interceptor), PaymentNetworkDataSourceImpl(client, interceptor))

        orders.createOrder(sale(), biz).data()

        val fetched = orders.fetchOrders(biz).data().single()
        // The test expects sale() to have one line, o1-i1, of quantity 2, and one payment, o1-pay,
        // of 100, both attached to the fetched order.
        assertEquals(listOf("o1-i1" to 2.0), fetched.items.map { it.id to it.quantity })
        // Payment entries are nullable, hence the !! before reading them.
        assertEquals(listOf("o1-pay" to 100), fetched.payment.map { it!!.paymentId to it.paidAmount })
    }

    @Test
    fun `a first pull of a business with hundreds of sales brings each back with its items and payment`() = runBlocking {
        val orders = OrderRepositoryImpl(OrderNetworkDataSourceImpl(client, interceptor), PaymentNetworkDataSourceImpl(client, interceptor))
        orders.createOrder(sale(), biz).data()
        // 300 more sales like it, under ids as long as the program's own.
        stub.store.write {
            val (order, item, payment) = listOf("orders", "order_items", "payments").map { rows(it).single() - "id" }
            for (n in 1..300) {
                // %036d pads n to 36 digits, so n = 7 gives thirty-five zeros followed by 7; the
                // item and payment ids add -i and -p to it.
                val id = JsonPrimitive("%036d".format(n))
                insert("orders", JsonObject(order + ("order_id" to id)))
                insert("order_items", JsonObject(item + mapOf("id" to JsonPrimitive("${id.content}-i"), "order_id" to id)))
                insert("payments", JsonObject(payment + mapOf("payment_id" to JsonPrimitive("${id.content}-p"), "order_id" to id)))
            }
        }

        val fetched = orders.fetchOrders(biz).data()
        // The 300 copies plus the sale created above make 301.
        assertEquals(301, fetched.size)
        // Each copied order was given exactly one item and one payment, so an order with none or
        // more means rows were lost or joined to the wrong order.
        assertTrue(fetched.all { it.items.size == 1 && it.payment.size == 1 })
    }

    @Test
    fun `removing one of two variant lines of a stored sale deletes only that line`() = runBlocking {
        val orders = OrderRepositoryImpl(OrderNetworkDataSourceImpl(client, interceptor), PaymentNetworkDataSourceImpl(client, interceptor))
        val tea = sale().items.single()
        // The same product twice as two variants, i1 and i2, so the lines differ only by id and
        // variant.
        val order = sale().copy(items = listOf(tea.copy(id = "i1", variantId = "v1"), tea.copy(id = "i2", variantId = "v2")))
        orders.createOrder(order, biz).data()

        // The update sends the order with only its first line; afterwards i2 must be gone while
        // i1, of the same product, stays.
        orders.updateOrder(order.copy(items = order.items.take(1))).data()

        assertEquals(listOf("i1"), orders.fetchOrders(biz).data().single().items.map { it.id })
    }

    @Test
    fun `a restock raises the stock, opens a batch for the added units and records the update`() = runBlocking {
        val batchNetwork = ProductBatchNetworkDataSourceImpl(client, interceptor)
        val updatesNetwork = ProductUpdatesNetworkDataSourceImpl(client, interceptor)
        val products = ProductRepositoryImpl(
            ProductItemNetworkDataSourceImpl(client, interceptor, ImageStorageApiClientImpl(stub.url, "stand-in-anon-key", client)),
            batchNetwork, updatesNetwork,
        )
        val tea = ProductDomain(businessId = biz, name = "Tea", id = "p1", currentStock = 10.0, buyingPrice = 2.0, sellingPrice = 50.0, createdAt = t0)
        // Created with 10 in stock, which the batch check below expects as a first batch of 10.
        products.createProductItem(tea, biz, "owner", null).data()

        // Raises the stock from 10 to 14 with trackUpdate on. The 4 added units should open a
        // batch and be logged as an update whose previous quantity is 10.
        products.updateProductItem(tea.copy(currentStock = 14.0), null, "owner", null, "Delivery", null, null, trackUpdate = true).data()

        assertEquals(listOf(14.0), products.fetchProductItems(biz, null).data().first().map { it.currentStock })
        // This batch repository is also given a local repository built on the LocalDatabaseTest
        // factory.
        val batches = ProductBatchRepositoryImpl(batchNetwork, ProductBatchLocalRepositoryImpl(factory)).fetchBusinessProductBatches(biz, null).data()
        // Sorted so server order does not matter: 4 for the restock and 10 for the opening stock.
        assertEquals(listOf(4.0, 10.0), batches.map { it.remainingQuantity }.sorted())
        val updates = ProductUpdatesRepositoryImpl(updatesNetwork).fetchProductItemUpdates(biz, "p1").data().first()
        // One update: 14 minus 10 gives a change of 4, with 10 as the previous quantity.
        assertEquals(listOf(Triple(UpdateType.QUANTITY_ADDED, 4.0, 10.0)), updates.map { Triple(it.updateType, it.quantityChange, it.previousQuantity) })
    }

    @Test
    fun `an approved return is recorded with its lines and store credit and completes the request`() = runBlocking {
        val approvals = ReturnApprovalRequestRepositoryImpl(ReturnApprovalNetworkDataSourceImpl(client, interceptor))
        val returns = OrderReturnRepositoryImpl(OrderReturnNetworkDataSourceImpl(client, interceptor))
        // One unit at a value of 50, the same amount as the refund asked for and the credit issued
        // below.
        val line = ReturnApprovalLineDomain(orderItemId = "o1-i1", productId = "p1", name = "Tea", quantity = 1.0, value = 50.0, disposition = ReturnDisposition.RESTOCK)
        // The request carries a PastWindow block with windowDays 7 and ownerOnly set, and the
        // owner's approval follows.
        approvals.send(
            ReturnApprovalRequestDomain(
                id = "ra1", businessId = biz, orderId = "o1", requestedBy = "cashier", refundAmount = 50.0, reason = "Too sweet",
                lines = listOf(line), block = ReturnApprovalBlock.PastWindow(windowDays = 7, ownerOnly = true), requestedAt = t0,
            )
        ).data()

        // The owner approves with the lines unchanged.
        val decided = approvals.decide("ra1", "owner", ReturnApprovalDecision.APPROVE, listOf(line), null).data()
        assertEquals(ReturnApprovalStatus.APPROVED, decided.status)

        val credit = CreditLedgerEntryDomain(
            id = "cl1", businessId = biz, kind = CreditLedgerKind.ISSUE, amount = 50.0, createdBy = "cashier", createdAt = t0,
            voucherCode = "V-0001", returnId = "r1", orderId = "o1",
        )
        // The return links back through approvalRequestId ra1; the test expects this push to turn
        // the request to COMPLETED with r1 as its completed return.
        returns.pushReturn(
            OrderReturnDomain(
                id = "r1", businessId = biz, orderId = "o1", returnedBy = "cashier", reason = "Too sweet", refundAmount = 50.0,
                refundMethod = PaymentMethod.CASH, refundReference = null, note = null, returnedAt = t0, approvalRequestId = "ra1",
                lines = listOf(
                    OrderReturnLineDomain(
                        id = "rl1", returnId = "r1", businessId = biz, orderId = "o1", orderItemId = "o1-i1", productId = "p1",
                        variantId = null, name = "Tea", quantity = 1.0, refundAmount = 50.0, disposition = ReturnDisposition.RESTOCK,
                    )
                ),
                ledger = listOf(credit),
            )
        ).data()

        // Fetching since the epoch returns every request of the business, here just ra1.
        val request = approvals.fetch(biz, Instant.fromEpochMilliseconds(0)).data().single()
        assertEquals(ReturnApprovalStatus.COMPLETED to "r1", request.status to request.completedReturnId)
        val recorded = returns.fetchReturns(biz).data().single()
        assertEquals(listOf("o1-i1" to 1.0), recorded.lines.map { it.orderItemId to it.quantity })
        // The credit issued with the return comes back in its ledger with the same voucher code
        // and amount.
        assertEquals(listOf("V-0001" to 50.0), recorded.ledger.map { it.voucherCode to it.amount })
    }
}
