/*
 * Checks CashLocalRepositoryImpl on the in-memory database: a cash count and a cash movement are
 * saved as unsynced, then the count is voided and the movement deleted. Voiding records who voided
 * the count; deletion sets deletedAt instead of removing the row, so the movement is still
 * observed and still listed for sync.
 */
package com.garmenix.project.data.repositories.local

import com.garmenix.project.data.repositories.local.repositories.CashLocalRepositoryImpl
import com.garmenix.project.domain.models.CashCountDomain
import com.garmenix.project.domain.models.CashCountKind
import com.garmenix.project.domain.models.CashMovementDomain
import com.garmenix.project.domain.models.CashMovementKind
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

class CashLocalTest : LocalDatabaseTest() {
    @Test
    fun `a cash count can be voided and a movement is deleted by a mark that still syncs`() = runBlocking {
        val cash = CashLocalRepositoryImpl(factory)
        cash.saveCountUnsynced(
            CashCountDomain(
                id = "c1", businessId = biz, kind = CashCountKind.COUNT, countedAmount = 1000.0,
                expectedAmount = 950.0, countedBy = "cashier", countedAt = t0,
            )
        ).data()
        cash.saveMovementUnsynced(
            CashMovementDomain(
                id = "m1", businessId = biz, kind = CashMovementKind.DEPOSIT, amount = 200.0,
                createdBy = "cashier", occurredAt = t0,
            )
        ).data()
        // The first emission of the observed flow already holds the saved movement.
        assertEquals(listOf("m1"), cash.observeMovements(biz).first().map { it.id })

        cash.voidCount("c1", "manager").data()
        cash.deleteMovement("m1").data()

        // The voided count is still listed, carrying the name of whoever voided it.
        assertEquals("manager", cash.observeCounts(biz).first().single().voidedBy)
        assertNotNull(cash.observeMovements(biz).first().single().deletedAt)
        // The deleted movement stays unsynced, so the deletion itself can reach the backend.
        assertEquals(listOf("m1"), cash.getUnsyncedMovements(biz).data().map { it.id })
    }
}
