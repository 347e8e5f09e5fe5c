/*
 * Declares remote expense operations scoped by business id, with optional image bytes on creation
 * and a Flow for one expense.
 */
package com.garmenix.project.domain.repositories.supabase

import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.flow.Flow

interface ExpenseRepository {
    suspend fun create(item: ExpenseDomain, imageBytes: ByteArray? = null): DataResult<ExpenseDomain?>

    suspend fun get(businessId: String, expenseId: String): DataResult<ExpenseDomain?>

    /**
     * Wraps a Flow of lists in DataResult, so a failure surfaces before any list is collected.
     */
    suspend fun fetch(businessId: String): DataResult<Flow<List<ExpenseDomain>>>

    suspend fun update(item: ExpenseDomain): DataResult<Boolean>

    suspend fun delete(id: String, businessId: String): DataResult<Boolean>

    fun observe(id: String, businessId: String): Flow<ExpenseDomain?>
}
