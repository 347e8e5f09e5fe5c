/*
 * Declares local storage for a business's customers. It offers Flows to watch the whole list or
 * one customer, one-shot reads, and an unsynced save. A sync caller fetches unsynced customers,
 * marks each one synced or failed, and upserts rows received from the remote.
 */
package com.garmenix.project.domain.repositories.sqldelight

import com.garmenix.project.domain.models.supabase.CustomerDomain
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.flow.Flow

interface CustomerLocalRepository {
    fun observeCustomers(businessId: String): Flow<List<CustomerDomain>>
    fun observeCustomer(customerId: String): Flow<CustomerDomain?>
    /**
     * The nullable type lets a result carry no customer at all.
     */
    suspend fun getCustomerById(customerId: String): DataResult<CustomerDomain?>
    suspend fun getCustomers(businessId: String): DataResult<List<CustomerDomain>>
    suspend fun saveCustomerUnsynced(customer: CustomerDomain): DataResult<Unit>
    suspend fun deleteCustomer(customerId: String): DataResult<Unit>
    suspend fun getUnsyncedCustomers(businessId: String): DataResult<List<CustomerDomain>>
    suspend fun markCustomerSynced(customerId: String): DataResult<Unit>
    suspend fun markCustomerSyncFailed(customerId: String, message: String): DataResult<Unit>
    suspend fun upsertCustomersFromRemote(customers: List<CustomerDomain>): DataResult<Unit>
}
