/*
 * Checks customer data on the in-memory database. A customer saved unsynced keeps its local fields
 * when a remote copy with another name is upserted, and a regular order saved for it can be
 * observed by customer id. The stats from CustomerActivityLocalRepositoryImpl count only the
 * completed sale, not an ACTIVE order for the same customer.
 */
package com.garmenix.project.data.repositories.local

import com.garmenix.project.data.repositories.local.repositories.CheckoutLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.CustomerActivityLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.CustomerLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.RegularOrderLocalRepositoryImpl
import com.garmenix.project.domain.models.supabase.CustomerDomain
import com.garmenix.project.domain.models.supabase.OrderStatus
import com.garmenix.project.domain.models.supabase.RegularOrderDomain
import com.garmenix.project.domain.models.supabase.RegularOrderItemDomain
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

class CustomerLocalTest : LocalDatabaseTest() {
    @Test
    fun `a customer keeps a pending local edit over a remote copy and has a regular order`() = runBlocking {
        val customers = CustomerLocalRepositoryImpl(factory)
        val regulars = RegularOrderLocalRepositoryImpl(factory)
        val amina = CustomerDomain(customerId = "cu1", businessId = biz, fullName = "Amina", phone = "0700", updatedAt = t0)
        customers.saveCustomerUnsynced(amina).data()
        regulars.saveUnsynced(
            RegularOrderDomain(
                id = "ro1", businessId = biz, customerId = "cu1",
                items = listOf(RegularOrderItemDomain(productId = "p1", name = "Tea", quantity = 2.0)),
                updatedAt = t0,
            )
        ).data()

        // The remote copy has the same id and updatedAt but a different name; the pending local
        // edit wins, so the locally saved name stays.
        customers.upsertCustomersFromRemote(listOf(amina.copy(fullName = "Old name"))).data()

        assertEquals("Amina", customers.getCustomerById("cu1").data()?.fullName)
        // observeForCustomer emits the customer's regular order or null; first() takes the current
        // value.
        val regular = regulars.observeForCustomer("cu1").first()
        assertEquals(listOf("p1"), regular?.items?.map { it.productId })
    }

    @Test
    fun `only sold orders count as a customer's visits and spend`() = runBlocking {
        val checkout = CheckoutLocalRepositoryImpl(factory)
        checkout.saveOrderWithItemsAndPayments(sale().copy(customerId = "cu1")).data()
        // An open order o2 with no items or payments, which must add neither a visit nor spend.
        val opened = sale("o2").copy(customerId = "cu1", status = OrderStatus.ACTIVE, items = emptyList(), payment = emptyList())
        checkout.saveOrderWithItemsAndPayments(opened).data()

        val stats = CustomerActivityLocalRepositoryImpl(factory).observeStats(biz).first().single()
        // The one completed sale of two at 50 gives one visit and 100 spent.
        assertEquals(1 to 100.0, stats.visits to stats.totalSpent)
    }
}
