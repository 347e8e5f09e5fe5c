/*
 * Declares create, read, list, update, delete and one-shot observation of a business's expenses,
 * each scoped by business id; create can also take receipt image bytes to upload.
 */
package com.garmenix.project.sources.remote.supabase.storage.expense

import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.models.inventory.ExpenseDto
import kotlinx.coroutines.flow.Flow

interface ExpenseStorage {
    suspend fun create(item: ExpenseDto, imageBytes: ByteArray? = null): NetworkResult<ExpenseDto>
    suspend fun get(businessId: String, expenseId: String): NetworkResult<ExpenseDto?>
    suspend fun fetch(businessId: String): NetworkResult<Flow<List<ExpenseDto>>>
    suspend fun update(item: ExpenseDto): NetworkResult<Boolean>
    suspend fun delete(id: String, businessId: String): NetworkResult<Boolean>
    fun observe(id: String, businessId: String): Flow<ExpenseDto?>
}
