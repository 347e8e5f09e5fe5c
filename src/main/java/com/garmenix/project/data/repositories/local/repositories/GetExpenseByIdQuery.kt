/*
 * Looks up one expense row by id, returning null when no row matches.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.database.ExpenseEntity

internal suspend fun ExpenseLocalRepositoryImpl.getExpenseByIdQuery(expenseId: String): ExpenseEntity? =
    database.dbQuery.getExpenseById(expenseId).executeAsOneOrNull()
