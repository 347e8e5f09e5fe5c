/*
 * Checks ExpenseLocalRepositoryImpl: an open observer of a business's expenses receives a new list
 * when an expense is inserted, and the new expense is listed as unsynced. A soft delete then hides
 * it from the business list and lists it among pending deletes.
 */
package com.garmenix.project.data.repositories.local

import com.garmenix.project.data.repositories.local.repositories.ExpenseLocalRepositoryImpl
import com.garmenix.project.domain.models.supabase.PaymentMethod
import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

class ExpenseLocalTest : LocalDatabaseTest() {
    @Test
    fun `an expense shows on the open list, and a soft delete moves it to pending deletes`() = runBlocking {
        val expenses = ExpenseLocalRepositoryImpl(factory)
        val expense = ExpenseDomain(
            businessId = biz, name = "Rent", id = "e1", description = "March rent", amount = 1200f,
            paymentMethod = PaymentMethod.CASH, createdBy = "owner", createdAt = t0, image = null,
        )
        // An unlimited channel lets the collector send every emission without waiting for the test
        // to receive it.
        val seen = Channel<List<ExpenseDomain>>(Channel.UNLIMITED)
        // Collecting on Dispatchers.Default keeps the flow running while the test waits on the
        // channel; the first emission is the empty list from before any insert.
        val watcher = launch(Dispatchers.Default) { expenses.observeExpensesByBusinessId(biz).collect { seen.send(it) } }
        assertTrue(withTimeout(5_000) { seen.receive() }.isEmpty())

        expenses.insertExpenseUnsynced(expense).data()

        // The list that is already open is notified by the write.
        assertEquals(listOf("e1"), withTimeout(5_000) { seen.receive() }.map { it.id })
        // The watcher is cancelled before the later writes, so no further emissions pile up in the
        // channel.
        watcher.cancel()
        assertEquals(listOf("e1"), expenses.getUnsyncedExpenses(biz).data().map { it.id })
        expenses.softDeleteExpense("e1").data()
        // Only getExpensesByBusinessId hides the soft-deleted row; the pending-delete query still
        // finds it for sync.
        assertTrue(expenses.getExpensesByBusinessId(biz).data().isEmpty())
        assertEquals(listOf("e1"), expenses.getPendingDeleteExpenses(biz).data().map { it.id })
    }
}
