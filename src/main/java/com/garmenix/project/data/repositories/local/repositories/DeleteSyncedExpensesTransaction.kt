/*
 * Deletes every given synced expense inside one transaction, so the deletions commit together or
 * not at all.
 */
package com.garmenix.project.data.repositories.local.repositories

internal suspend fun ExpenseLocalRepositoryImpl.deleteSyncedExpensesTransaction(expenseIds: Collection<String>) {
    database.dbQuery.transaction {
        expenseIds.forEach { expenseId ->
            database.dbQuery.deleteSyncedExpense(expenseId)
        }
    }
}
