/*
 * Reads every expense row in one category as a list, empty when none match.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.database.ExpenseEntity

internal suspend fun ExpenseLocalRepositoryImpl.getExpensesByCategoryIdQuery(categoryId: String): List<ExpenseEntity> =
    database.dbQuery.getExpensesByCategoryId(categoryId).executeAsList()
