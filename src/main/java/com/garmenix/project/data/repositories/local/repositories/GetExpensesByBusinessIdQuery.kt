/*
 * Reads every expense row for one business as a list, empty when none match.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.database.ExpenseEntity

internal suspend fun ExpenseLocalRepositoryImpl.getExpensesByBusinessIdQuery(businessId: String): List<ExpenseEntity> =
    database.dbQuery.getExpensesByBusinessId(businessId).executeAsList()
