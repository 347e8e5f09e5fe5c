package com.garmenix.project.data.repositories.local.repositories

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.domain.models.supabase.CustomerStatsDomain
import com.garmenix.project.domain.models.supabase.CustomerTopItemDomain
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.OrderStatus
import com.garmenix.project.domain.repositories.sqldelight.CustomerActivityLocalRepository
import com.garmenix.project.sources.local.database.Database
import com.garmenix.project.sources.local.database.DatabaseDriverFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

class CustomerActivityLocalRepositoryImpl(
    driverFactory: DatabaseDriverFactory,
) : CustomerActivityLocalRepository {

    /**
     * One Database per repository instance, built from the factory.
     */
    private val database = Database(driverFactory)
    private val queries get() = database.dbQuery

    /**
     * The status argument is the enum name string, COMPLETED, not its ordinal.
     */
    override fun observeStats(businessId: String): Flow<List<CustomerStatsDomain>> =
        queries.getCustomerOrderStats(businessId, OrderStatus.COMPLETED.name)
            .asFlow()
            .mapToList(Dispatchers.Default)
            .map { rows -> rows.map { it.toDomain() } }
            .catch { emit(emptyList()) }

    /**
     * Limit becomes a Long for the query; after an error the flow emits one empty list and
     * completes, so later table changes go unobserved.
     */
    override fun observeRecentOrders(customerId: String, limit: Int): Flow<List<OrderDomain>> =
        queries.getRecentOrdersForCustomer(customerId, limit.toLong())
            .asFlow()
            .mapToList(Dispatchers.Default)
            .map { rows -> rows.map { it.toDomain() } }
            .catch { emit(emptyList()) }

    /**
     * Same pipeline as observeRecentOrders; failures also end this flow after an empty list.
     */
    override fun observeTopItems(customerId: String, limit: Int): Flow<List<CustomerTopItemDomain>> =
        queries.getTopItemsForCustomer(customerId, limit.toLong())
            .asFlow()
            .mapToList(Dispatchers.Default)
            .map { rows -> rows.map { it.toDomain() } }
            .catch { emit(emptyList()) }
}
