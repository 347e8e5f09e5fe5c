/*
 * Walks one restock request through the local repository. It is stored with its line, then the
 * line's received quantity and the request's status are updated, and the request leaves the
 * unsynced list once it is marked synced. The unsynced query runs before and after
 * markRestockRequestSynced, so the same request shows the flag change.
 */
package com.garmenix.project.data.repositories.local

import com.garmenix.project.data.repositories.local.repositories.RestockRequestLocalRepositoryImpl
import com.garmenix.project.domain.models.RestockLineItem
import com.garmenix.project.domain.models.RestockRequestDomain
import com.garmenix.project.domain.models.RestockRequestStatus
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

class RestockRequestLocalTest : LocalDatabaseTest() {
    @Test
    fun `a restock request keeps its lines, the received quantity and the new status`() = runBlocking {
        val restock = RestockRequestLocalRepositoryImpl(factory)
        val request = RestockRequestDomain(
            id = "rr1", businessId = biz, businessName = "Corner shop", requestDate = 0L, items = emptyList(),
            requestedBy = "cashier", createdAt = t0.toString(), updatedAt = t0.toString(),
        )
        val line = RestockLineItem(
            id = "rl1", requestId = "rr1", businessId = biz, productId = "p1", productName = "Tea",
            currentStockAtRequest = 2.0, orderQty = 10.0,
        )
        // The request's own items list is empty; the line is passed beside it and read back later
        // through observeRestockRequestLines.
        restock.insertRestockRequestWithLines(request, listOf(line)).data()

        val later = t0.plus(1.minutes).toString()
        // Ten were ordered and eight received, two short, which is why the status set next is
        // PARTIALLY_RECEIVED.
        restock.updateRestockRequestLineReceived("rl1", 8.0, "two short", later).data()
        restock.updateRestockRequestStatus("rr1", RestockRequestStatus.PARTIALLY_RECEIVED, later, later).data()

        assertEquals(listOf(8.0), restock.observeRestockRequestLines("rr1").first().map { it.receivedQty })
        assertEquals(RestockRequestStatus.PARTIALLY_RECEIVED, restock.getRestockRequestById("rr1").data()?.status)
        assertEquals(listOf("rr1"), restock.getUnsyncedRestockRequests(biz).data().map { it.id })
        restock.markRestockRequestSynced("rr1", later).data()
        assertTrue(restock.getUnsyncedRestockRequests(biz).data().isEmpty())
    }
}
