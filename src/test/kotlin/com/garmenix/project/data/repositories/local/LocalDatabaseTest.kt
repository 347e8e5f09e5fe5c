/*
 * Base class for the local repository tests: each test instance gets its own
 * InMemoryDriverFactory, a fixed business id and start time, and builders for a sample sale and a
 * sample product. The repositories under test and the queries property are built on the same
 * factory, and closeDatabase closes it after every test.
 */
package com.garmenix.project.data.repositories.local

import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.OrderItemDomain
import com.garmenix.project.domain.models.supabase.OrderStatus
import com.garmenix.project.domain.models.supabase.PaymentDomain
import com.garmenix.project.domain.models.supabase.PaymentStatus
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.sources.local.database.Database
import kotlin.test.AfterTest
import kotlin.time.Instant

/** One fresh in-memory database per test, reached through the repositories under test. */
abstract class LocalDatabaseTest {
    protected val factory = InMemoryDriverFactory()
    /**
     * A getter, so each read wraps the factory in a new Database and takes its dbQuery.
     */
    protected val queries get() = Database(factory).dbQuery
    protected val biz = "biz-1"
    protected val t0 = Instant.parse("2026-03-01T09:00:00Z")

    @AfterTest
    fun closeDatabase() = Database(factory).close()

    /**
     * The order total and item total scale with quantity at 50 each, but the payment is fixed at
     * 100, so only the default quantity of 2 keeps the payment equal to the total.
     */
    protected fun sale(orderId: String = "o1", quantity: Double = 2.0) = OrderDomain(
        orderId = orderId,
        businessId = biz,
        userId = "cashier",
        customerName = "Amina",
        items = listOf(
            OrderItemDomain(
                businessId = biz, id = "$orderId-i1", orderId = orderId, productItemId = "p1",
                name = "Tea", quantity = quantity, price = 50.0, totalPrice = 50.0 * quantity,
            )
        ),
        totalAmount = 50.0 * quantity,
        status = OrderStatus.COMPLETED,
        payment = listOf(
            PaymentDomain(
                paymentId = "$orderId-pay", orderId = orderId, businessId = biz,
                totalAmount = 100, paidAmount = 100, status = PaymentStatus.COMPLETED,
                createdAt = t0, updatedAt = t0,
            )
        ),
        createdAt = t0,
        updatedAt = t0,
    )

    /**
     * Uses id p1, the productItemId of the sale's item, so returns of that item restock this
     * product.
     */
    protected fun product(stock: Double) =
        ProductDomain(businessId = biz, name = "Tea", id = "p1", currentStock = stock, sellingPrice = 50.0, createdAt = t0)
}
