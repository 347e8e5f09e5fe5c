/*
 * Reads one business's expenses within a date range; the bound strings reach the query unparsed.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.database.ExpenseEntity

internal suspend fun ExpenseLocalRepositoryImpl.getExpensesByDateRangeQuery(
    businessId: String,
    startDate: String,
    endDate: String
): List<ExpenseEntity> =
    database.dbQuery.getExpensesByDateRange(businessId, startDate, endDate).executeAsList()
