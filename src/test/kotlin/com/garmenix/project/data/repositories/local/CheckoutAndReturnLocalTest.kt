/*
 * Checks the local checkout and return repositories together on the in-memory database. A checkout
 * writes the order, its items and its payment, with the order left unsynced. A return saved with
 * saveReturnWithStock adds the restocked quantity back to the product, records a store credit
 * ledger entry and is listed for sync. A return that would exceed what is left of the sold
 * quantity gets an Error and changes nothing.
 */
package com.garmenix.project.data.repositories.local

import com.garmenix.project.data.repositories.local.repositories.CheckoutLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.OrderReturnLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.PaymentLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.ProductLocalRepositoryImpl
import com.garmenix.project.domain.models.CreditLedgerEntryDomain
import com.garmenix.project.domain.models.CreditLedgerKind
import com.garmenix.project.domain.models.OrderReturnDomain
import com.garmenix.project.domain.models.OrderReturnLineDomain
import com.garmenix.project.domain.models.ReturnDisposition
import com.garmenix.project.domain.models.supabase.PaymentMethod
import com.garmenix.project.domain.utils.DataResult
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.runBlocking

class CheckoutAndReturnLocalTest : LocalDatabaseTest() {
    @Test
    fun `a checkout stores the order unsynced with its items and payment`() = runBlocking {
        // sale() gives order o1 with two teas at 50 and one payment o1-pay; the save reports true
        // on success.
        assertEquals(true, CheckoutLocalRepositoryImpl(factory).saveOrderWithItemsAndPayments(sale()).data())

        val order = queries.getOrderById("o1").executeAsOne()
        assertEquals("COMPLETED", order.status)
        // is_synced is a Long column, and 0 leaves the order waiting to be pushed.
        assertEquals(0L, order.is_synced)
        assertEquals(listOf(2.0), queries.getOrderItemsByOrderId("o1").executeAsList().map { it.quantity })
        val payments = PaymentLocalRepositoryImpl(factory).getPaymentsByOrderId("o1").data()
        assertEquals(listOf("o1-pay"), payments.map { it.paymentId })
    }
    @Test
    fun `a return restocks its lines, records store credit, and cannot return more than was sold`() = runBlocking {
        val products = ProductLocalRepositoryImpl(factory)
        // Stock starts at 5; since it reads 6 after returning one unit, the checkout below does
        // not change it.
        products.insertProduct(product(stock = 5.0)).data()
        CheckoutLocalRepositoryImpl(factory).saveOrderWithItemsAndPayments(sale()).data()
        val returns = OrderReturnLocalRepositoryImpl(factory)

        // Builds a return of the given quantity of line o1-i1, with refund and credit at 50 per
        // unit; the line and ledger ids are derived from the return id so two returns never clash.
        fun returnOf(id: String, quantity: Double) = OrderReturnDomain(
            id = id, businessId = biz, orderId = "o1", returnedBy = "cashier", reason = "Wrong flavour",
            refundAmount = 50.0 * quantity, refundMethod = PaymentMethod.CASH, refundReference = null,
            note = null, returnedAt = t0.plus(5.minutes),
            lines = listOf(
                OrderReturnLineDomain(
                    id = "$id-l1", returnId = id, businessId = biz, orderId = "o1", orderItemId = "o1-i1",
                    productId = "p1", variantId = null, name = "Tea", quantity = quantity,
                    refundAmount = 50.0 * quantity, disposition = ReturnDisposition.RESTOCK,
                )
            ),
            ledger = listOf(
                CreditLedgerEntryDomain(
                    id = "$id-credit", businessId = biz, kind = CreditLedgerKind.ISSUE, amount = 50.0 * quantity,
                    createdBy = "cashier", createdAt = t0.plus(5.minutes), returnId = id, orderId = "o1",
                )
            ),
        )

        returns.saveReturnWithStock(returnOf("r1", 1.0)).data()

        val saved = returns.getReturnsByBusinessId(biz).data().single()
        assertEquals(listOf(1.0), saved.lines.map { it.quantity })
        // 5 in stock plus 1 restocked gives 6.
        assertEquals(6.0, products.getProductById("p1").data()?.currentStock)
        // One credit of 50 x 1 is issued for the return.
        assertEquals(listOf(50.0), queries.getCreditLedgerByReturnId("r1").executeAsList().map { it.amount })
        assertEquals(listOf("r1"), returns.getUnsyncedReturns(biz).data().map { it.id })

        // Two were sold and one is back already, so a second return of two is rejected untouched.
        assertIs<DataResult.Error>(returns.saveReturnWithStock(returnOf("r2", 2.0)))
        // Nothing of the rejected return is written: no return row, and stock stays at 6.
        assertNull(queries.getOrderReturnById("r2").executeAsOneOrNull())
        assertEquals(6.0, products.getProductById("p1").data()?.currentStock)
    }
}
