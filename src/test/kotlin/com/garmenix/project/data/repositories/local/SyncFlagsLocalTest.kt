/*
 * Checks the sync flags of two local repositories. Three payments are stored unsynced, then one is
 * marked synced, one failed and one abandoned; only the failed one must still come back for
 * pushing. A regular order edited after a push stays unsynced when the older pushed copy is marked
 * synced. It leaves the list only when the copy with the newer update time is marked.
 */
package com.garmenix.project.data.repositories.local

import com.garmenix.project.data.repositories.local.repositories.PaymentLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.RegularOrderLocalRepositoryImpl
import com.garmenix.project.domain.models.supabase.PaymentDomain
import com.garmenix.project.domain.models.supabase.RegularOrderDomain
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.runBlocking

class SyncFlagsLocalTest : LocalDatabaseTest() {
    @Test
    fun `sync flags - failures stay unsynced, abandoned payments drop out, and a stale push does not mark a newer edit`() =
        runBlocking {
            val payments = PaymentLocalRepositoryImpl(factory)
            fun payment(id: String) = PaymentDomain(paymentId = id, orderId = "o1", businessId = biz, totalAmount = 10, createdAt = t0)
            payments.insertPaymentUnsynced(payment("a")).data()
            payments.insertPaymentUnsynced(payment("b")).data()
            payments.insertPaymentUnsynced(payment("c")).data()

            payments.markPaymentSynced("a").data()
            payments.markPaymentSyncFailed("b", "timeout").data()
            payments.markPaymentSyncAbandoned("c", "rejected").data()
            assertEquals(listOf("b"), payments.getUnsyncedPayments(biz).data().map { it.paymentId })

            val regulars = RegularOrderLocalRepositoryImpl(factory)
            val pushed = RegularOrderDomain(id = "ro1", businessId = biz, customerId = "cu1", items = emptyList(), updatedAt = t0)
            val edited = pushed.copy(updatedAt = t0.plus(1.minutes))
            regulars.saveUnsynced(edited).data()
            // The stored row carries t0 plus one minute while this copy carries t0, so marking it
            // synced must leave ro1 in the unsynced list.
            regulars.markSynced(pushed).data()
            assertEquals(listOf("ro1"), regulars.getUnsynced(biz).data().map { it.id })
            regulars.markSynced(edited).data()
            assertTrue(regulars.getUnsynced(biz).data().isEmpty())
        }
}
