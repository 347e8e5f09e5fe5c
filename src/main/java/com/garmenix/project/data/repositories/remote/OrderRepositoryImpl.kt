/*
 * Adapts two remote data sources to the domain order repository: one for orders and order items,
 * one for payments. It converts DTOs to domain models and NetworkResult into DataResult. Writes go
 * header first, then items, then payments, and most steps return at the first Error without
 * undoing what earlier steps wrote. Updates diff the local item list against the remote rows to
 * decide what to create, upsert and delete, carrying ids from parents to the items attached to
 * them. Reads fetch order headers, then join each with its items and payments through batch
 * fetches keyed by orderId.
 */
package com.garmenix.project.data.repositories.remote

import com.garmenix.project.domain.models.supabase.OrderItemDomain
import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.data.mapper.toDto
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.repositories.supabase.OrderRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.models.OrderDto
import com.garmenix.project.sources.remote.supabase.storage.order.OrderNetworkDataSource
import com.garmenix.project.sources.remote.supabase.storage.payment.PaymentNetworkDataSource
import java.util.concurrent.CancellationException
import kotlin.time.Instant
import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Upper bound on order ids per request in fetchOrderItemsBatch and fetchExistingOrderIds; 60
 * distinct ids go out as three requests of 25, 25 and 10.
 */
private const val BATCH_QUERY_CHUNK_SIZE = 25

/**
 * Puts items with no attachedToItemId ahead of attached ones, since false sorts before true;
 * sortedBy is stable, so [child A, parent B, child C] becomes [B, A, C]. Writers use it so a
 * parent row is sent before the rows that point at it.
 */
internal fun List<OrderItemDomain>.parentsFirst(): List<OrderItemDomain> = sortedBy { it.attachedToItemId != null }

/**
 * Holds only the two data sources, so calls share no state of their own.
 */
class OrderRepositoryImpl(
    private val orderNetworkDataSource: OrderNetworkDataSource,
    private val paymentNetworkDataSource: PaymentNetworkDataSource
) : OrderRepository {

    /**
     * Creates the header, then the items, verifies the items by reading them back, and finally
     * syncs payments. An item or verification failure returns Error after the header is already
     * written, while a payment failure still returns Success with no payments.
     */
    override suspend fun createOrder(order: OrderDomain, businessId: String): DataResult<OrderDomain> = try {
        // A blank item id gets a random UUID, and each item is stamped with the given businessId
        // and the order's orderId, so the ids written are the ids later verified.
        val itemsWithIds = order.items.map { item ->
            val id = if (item.id.isBlank()) Uuid.random().toString() else item.id
            item.copy(id = id, businessId = businessId, orderId = order.orderId)
        }.parentsFirst()
        // An Error here returns before any item request is made.
        val createdOrder = when (val orderResult = orderNetworkDataSource.create(order.toDto(), businessId)) {
            is NetworkResult.Success -> orderResult.data
            is NetworkResult.Error -> return DataResult.Error(orderResult.message)
        }
        if (itemsWithIds.isNotEmpty()) {
            // groupBy keeps keys in first-seen order and the list is already parents-first, so
            // top-level items go in the first request and attached items in the second. Three
            // top-level items and two attached ones make calls of 3 and then 2, and a list with no
            // attached items makes one call.
            val batches = itemsWithIds.groupBy { it.attachedToItemId == null }.values
            for (batch in batches) {
                // An Error in either batch returns at once; this method does not remove the header
                // or any earlier batch.
                when (val result = orderNetworkDataSource.createOrderItems(batch.map { it.toDto() })) {
                    is NetworkResult.Success -> Unit
                    is NetworkResult.Error -> return DataResult.Error(result.message)
                }
            }
            // Reads the items back for the new orderId and compares them with what was sent. A
            // missing map key counts as no items, so 4 items sent and none returned gives
            // "expected=4 returned=0".
            val expectedItemIds = itemsWithIds.map { it.id }.toSet()
            val verifiedOrderItems = when (val verifyResult = orderNetworkDataSource.fetchOrderItemsBatch(listOf(createdOrder.orderId), businessId)) {
                is NetworkResult.Success -> verifyResult.data[createdOrder.orderId] ?: emptyList()
                is NetworkResult.Error -> return DataResult.Error(verifyResult.message)
            }
            val verifiedIds = verifiedOrderItems.map { it.id }.toSet()
            // The size check catches duplicate rows that the id-set check would miss, and the set
            // check catches wrong ids with a matching count.
            if (verifiedOrderItems.size != itemsWithIds.size || verifiedIds != expectedItemIds) {
                return DataResult.Error(
                    "Order item sync mismatch for orderId=${createdOrder.orderId}: " +
                        "expected=${itemsWithIds.size} returned=${verifiedOrderItems.size}"
                )
            }
        }
        // Payments are synced from the passed order and read back only on Success; a read Error
        // yields an empty payment list rather than failing the create.
        val paymentSyncResult = syncOrderPayments(order)
        val createdPayments = if (paymentSyncResult is DataResult.Success) {
            val paymentsResult =
                paymentNetworkDataSource.fetchPaymentsBatch(listOf(createdOrder.orderId), businessId)
            when (paymentsResult) {
                is NetworkResult.Success ->
                    paymentsResult.data[createdOrder.orderId].orEmpty().map { it.toDomain() }
                is NetworkResult.Error -> emptyList()
            }
        } else {
            emptyList()
        }
        // Items come from the locally prepared list, not from the read-back rows, and are
        // restamped with the businessId and orderId of the created order so they match the
        // returned header.
        val domain = createdOrder.toDomain(itemsWithIds, createdPayments)
        DataResult.Success(
            domain.copy(
                items = itemsWithIds.map { it.copy(businessId = domain.businessId, orderId = domain.orderId) }
            )
        )
    } catch (e: Exception) {
        // Any Exception thrown along the way becomes an Error carrying its message.
        DataResult.Error("Failed to create order:${e.message}")
    }

    /**
     * Writes the header, then reconciles items against the remote rows: new ones are created,
     * changed ones upserted and unmatched remote rows deleted. Create and upsert errors are
     * collected and reported together, and the header write stays in place whatever the items'
     * outcome.
     */
    override suspend fun updateOrder(order: OrderDomain): DataResult<Boolean> = try {
        when (val orderResult = orderNetworkDataSource.update(order.toDto())) {
            is NetworkResult.Success -> Unit
            is NetworkResult.Error -> return DataResult.Error(orderResult.message)
        }

        // A fetch error stops the update before any item is written.
        val existingItems = when (val itemsResult = orderNetworkDataSource.fetchOrderItems(order.orderId, order.businessId)) {
            is NetworkResult.Success -> itemsResult.data
            is NetworkResult.Error -> return DataResult.Error(itemsResult.message)
        }

        val itemsToUpdate = mutableListOf<OrderItemDomain>()
        val itemsToCreate = mutableListOf<OrderItemDomain>()
        // Remote row ids already claimed by a local item, so each remote row can match at most one
        // local item.
        val matchedExistingIds = mutableSetOf<String?>()
        // Maps each local item id to the remote id it resolved to; later items attached to that
        // parent read it.
        val remoteIdByLocalId = mutableMapOf<String, String>()
        // Parents come first so a parent's entry in remoteIdByLocalId exists before its attached
        // items look it up.
        order.items.parentsFirst().forEach { domainItem ->
            val mappedAttachedToItemId = domainItem.attachedToItemId?.let { localParentId ->
                remoteIdByLocalId[localParentId] ?: localParentId
            }
            // Takes the first unclaimed remote row with the same id, or with the same
            // productItemId, variantId and mapped parent, so an earlier row matching by key wins
            // over a later one matching by id. Two local items of the same product and variant
            // under one parent take two distinct remote rows in turn.
            val existingByKey = existingItems.firstOrNull {
                !matchedExistingIds.contains(it.id) &&
                    (
                        it.id == domainItem.id ||
                            (
                                it.productItemId == domainItem.productItemId &&
                                    it.variantId == domainItem.variantId &&
                                    it.attachedToItemId == mappedAttachedToItemId
                                )
                        )
            }
            // The matched remote id wins over the local one; with no match, a blank local id
            // becomes a random UUID.
            val resolvedId = existingByKey?.id ?: domainItem.id.ifBlank { Uuid.random().toString() }
            remoteIdByLocalId[domainItem.id] = resolvedId
            if (existingByKey != null) {
                matchedExistingIds.add(existingByKey.id)
            }
            val item = domainItem.copy(
                id = resolvedId,
                attachedToItemId = mappedAttachedToItemId
            )
            if (existingByKey == null) {
                itemsToCreate.add(item)
            } else {
                // Only update if data is different
                val hasChanged = existingByKey.quantity != item.quantity ||
                    existingByKey.price != item.price ||
                    existingByKey.totalPrice != item.totalPrice ||
                    existingByKey.costPrice != item.costPrice ||
                    existingByKey.totalCost != item.totalCost ||
                    existingByKey.isProcessed != item.isProcessed ||
                    existingByKey.processedQuantity != item.processedQuantity ||
                    existingByKey.attachedToItemId != mappedAttachedToItemId ||
                    existingByKey.name != item.name ||
                    existingByKey.referencePrice != item.referencePrice ||
                    existingByKey.discountBucketId != item.discountBucketId

                if (hasChanged) {
                    itemsToUpdate.add(item)
                }
            }
        }

        // Remote rows that no local item claimed; with an empty local item list, all remote rows
        // become delete candidates.
        val itemsToDelete = existingItems.filter { remoteItem ->
            !matchedExistingIds.contains(remoteItem.id)
        }

        val errors = mutableListOf<String>()

        // 1. Create New Items
        if (itemsToCreate.isNotEmpty()) {
            // New items go in one request, re-sorted parents-first so parents are inserted before
            // attached items in the same batch.
            when (val result = orderNetworkDataSource.createOrderItems(itemsToCreate.parentsFirst().map { it.toDto() })) {
                is NetworkResult.Error -> errors.add(result.message)
                is NetworkResult.Success -> Unit
            }
        }

        // 2. Update Existing Items (Diff-based)
        if (itemsToUpdate.isNotEmpty()) {
            // Changed items are sent as one upsert, also parents-first.
            when (val result = orderNetworkDataSource.upsertOrderItems(itemsToUpdate.parentsFirst().map { it.toDto() })) {
                is NetworkResult.Error -> errors.add(result.message)
                is NetworkResult.Success -> Unit
            }
        }

        // 3. Delete Removed Items
        if (itemsToDelete.isNotEmpty()) {
            // Deletion is keyed by row id. A failure here returns at once,
            // dropping any create or update errors already collected.
            itemsToDelete.mapNotNull { it.id }.forEach { itemId ->
                when (val result = orderNetworkDataSource.deleteOrderItem(order.orderId, itemId, order.businessId)) {
                    is NetworkResult.Error -> return DataResult.Error("Failed to delete items: ${result.message}")
                    is NetworkResult.Success -> Unit
                }
            }
        }

        // Collected messages are joined with ", " after the prefix; with none, the update reports
        // Success(true).
        if (errors.isNotEmpty()) {
            DataResult.Error("Failed to update some items:${errors.joinToString()}")
        } else {
            DataResult.Success(true)
        }
    } catch (e: Exception) {
        DataResult.Error("Failed to update order:${e.message}")
    }

    /**
     * Writes only the header and returns the data source's Boolean as the result, leaving items
     * untouched.
     */
    override suspend fun updateOrderHeader(order: OrderDomain): DataResult<Boolean> = try {
        when (val orderResult = orderNetworkDataSource.update(order.toDto())) {
            is NetworkResult.Success -> DataResult.Success(orderResult.data)
            is NetworkResult.Error -> DataResult.Error(orderResult.message)
        }
    } catch (e: Exception) {
        DataResult.Error("Failed to update order header:${e.message}")
    }

    /**
     * Upserts the order's items without deleting remote rows that are no longer present, then
     * checks that every productItemId sent appears on a read-back. An empty item list returns
     * Success without any request.
     */
    override suspend fun syncOrderItems(order: OrderDomain): DataResult<Boolean> = try {
        if (order.items.isEmpty()) {
            DataResult.Success(true)
        } else {
            val existingItems = when (val existing = orderNetworkDataSource.fetchOrderItems(order.orderId, order.businessId)) {
                is NetworkResult.Success -> existing.data
                is NetworkResult.Error -> return DataResult.Error(existing.message)
            }
            // Maps productItemId to remote id; if several rows share a productItemId, associateBy
            // keeps the last, and every local item with that productItemId takes that row's id.
            val byProductItemId = existingItems.associateBy({ it.productItemId }, { it.id })

            // Id priority is the remote row for the same productItemId, then the local id, then a
            // random UUID for a blank one.
            val normalizedItems = order.items.map { item ->
                val id = byProductItemId[item.productItemId] ?: item.id.ifBlank { Uuid.random().toString() }
                item.copy(id = id, businessId = order.businessId, orderId = order.orderId)
            }

            // One upsert per item; the first Error returns, and items upserted before it stay
            // written.
            normalizedItems.forEach { item ->
                when (val result = orderNetworkDataSource.upsertOrderItems(listOf(item.toDto()))) {
                    is NetworkResult.Success -> Unit
                    is NetworkResult.Error -> return DataResult.Error("Failed to sync order item ${item.id}: ${result.message}")
                }
            }

            val verifiedItems = when (val verifyResult = orderNetworkDataSource.fetchOrderItemsBatch(
                listOf(order.orderId),
                order.businessId
            )) {
                is NetworkResult.Success -> verifyResult.data[order.orderId].orEmpty()
                is NetworkResult.Error -> return DataResult.Error(verifyResult.message)
            }
            // The check only requires the sent productItemIds to be a subset of the returned ones:
            // sent {P1, P2} passes against returned {P1, P2, P3} and fails against {P1}.
            val verifiedProductItemIds = verifiedItems.map { it.productItemId }.toSet()
            val expectedProductItemIds = normalizedItems.map { it.productItemId }.toSet()
            if (!verifiedProductItemIds.containsAll(expectedProductItemIds)) {
                return DataResult.Error(
                    "Order item sync mismatch for orderId=${order.orderId}: " +
                        "expected=${normalizedItems.size} returned=${verifiedItems.size}"
                )
            }
            DataResult.Success(true)
        }
    } catch (e: Exception) {
        DataResult.Error("Failed to sync order items: ${e.message}")
    }

    /**
     * Drops null payments, stamps each with the order's orderId and businessId, and sends them all
     * in one createPayment call; with no payments it returns Success without a request.
     */
    override suspend fun syncOrderPayments(order: OrderDomain): DataResult<Boolean> = try {
        val paymentDomains = order.payment.filterNotNull().map {
            it.copy(orderId = order.orderId, businessId = order.businessId)
        }
        if (paymentDomains.isEmpty()) {
            DataResult.Success(true)
        } else {
            when (val result = paymentNetworkDataSource.createPayment(
                paymentDomains.map { it.toDto() },
                order.businessId,
                order.orderId
            )) {
                is NetworkResult.Success -> DataResult.Success(true)
                is NetworkResult.Error -> DataResult.Error(result.message)
            }
        }
    } catch (e: Exception) {
        DataResult.Error("Failed to sync order payments: ${e.message}")
    }

    /**
     * Fetches the business's orders, then joins their items and payments; child fetch errors leave
     * those lists empty rather than failing the call.
     */
    override suspend fun fetchOrders(businessId: String): DataResult<List<OrderDomain>> {
        val ordersResult = orderNetworkDataSource.fetch(businessId)
        return when (ordersResult) {
            is NetworkResult.Success -> {
                try {
                    DataResult.Success(withItemsAndPayments(ordersResult.data, businessId))
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    DataResult.Error("Failed fetching orders with items and payments: ${e.message}")
                }
            }

            is NetworkResult.Error -> DataResult.Error(ordersResult.message)
        }
    }

    /**
     * Collects orders whose header changed since the instant, plus orders whose items or payments
     * changed without a header change, and returns them with all their items and payments. Unlike
     * the other reads, any child fetch Error fails the whole call.
     */
    override suspend fun fetchOrdersChangedSince(
        businessId: String,
        since: Instant
    ): DataResult<List<OrderDomain>> {
        val changedOrders = when (val result = orderNetworkDataSource.fetch(businessId, since)) {
            is NetworkResult.Success -> result.data
            is NetworkResult.Error -> return DataResult.Error(result.message)
        }

        val changedItemOrderIds = when (val result = orderNetworkDataSource.fetchChangedItemOrderIds(businessId, since)) {
            is NetworkResult.Success -> result.data
            is NetworkResult.Error -> return DataResult.Error(result.message)
        }

        val changedPaymentOrderIds = when (val result = paymentNetworkDataSource.fetchChangedPaymentOrderIds(businessId, since)) {
            is NetworkResult.Success -> result.data
            is NetworkResult.Error -> return DataResult.Error(result.message)
        }

        // Example: headers changed for {A}, items for {A, B}, payments for {C}; B and C are
        // missing and are fetched with fetchByIds.
        val affectedOrderIds = changedItemOrderIds + changedPaymentOrderIds
        val existingChangedOrderIds = changedOrders.map { it.orderId }.toSet()

        val missingChangedOrders = affectedOrderIds
            .minus(existingChangedOrderIds)
            .takeIf { it.isNotEmpty() }
            ?.let { missingIds ->
                when (val result = orderNetworkDataSource.fetchByIds(missingIds, businessId)) {
                    is NetworkResult.Success -> result.data
                    is NetworkResult.Error -> return DataResult.Error(result.message)
                }
            }.orEmpty()

        val allChangedOrders = changedOrders + missingChangedOrders
        // Nothing changed, so the batch child fetches are skipped.
        if (allChangedOrders.isEmpty()) return DataResult.Success(emptyList())

        val orderIds = allChangedOrders.map { it.orderId }
        // Items and payments are read for all changed orders in one batch each; an order without a
        // map entry gets empty lists.
        val itemsMap = when (val result = orderNetworkDataSource.fetchOrderItemsBatch(orderIds, businessId)) {
            is NetworkResult.Success -> result.data
            is NetworkResult.Error -> return DataResult.Error(result.message)
        }
        val paymentsMap = when (val result = paymentNetworkDataSource.fetchPaymentsBatch(orderIds, businessId)) {
            is NetworkResult.Success -> result.data
            is NetworkResult.Error -> return DataResult.Error(result.message)
        }

        return DataResult.Success(
            allChangedOrders.map { orderDto ->
                val itemDtos = itemsMap[orderDto.orderId] ?: emptyList()
                val paymentDtos = paymentsMap[orderDto.orderId] ?: emptyList()
                orderDto.toDomain(
                    itemDtos.map { it.toDomain() },
                    paymentDtos.map { it.toDomain() }
                )
            }
        )
    }

    /**
     * Same pattern as fetchOrders, limited to one user's orders.
     */
    override suspend fun fetchOrdersForUser(businessId: String, userId: String): DataResult<List<OrderDomain>> {
        val ordersResult = orderNetworkDataSource.fetchUserOrders(businessId, userId)
        return when (ordersResult) {
            is NetworkResult.Success -> {
                try {
                    DataResult.Success(withItemsAndPayments(ordersResult.data, businessId))
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    DataResult.Error("Failed fetching user orders with items and payments: ${e.message}")
                }
            }

            is NetworkResult.Error -> DataResult.Error(ordersResult.message)
        }
    }

    /**
     * Removes items by productItemId before the header; the outcome returned comes from the header
     * delete alone.
     */
    override suspend fun deleteOrder(
        orderId: String,
        businessId: String,
        productItemIds: List<String>
    ): DataResult<Boolean> = try {
        orderNetworkDataSource.deleteOrderItems(orderId, productItemIds)
        when (val result = orderNetworkDataSource.delete(orderId, businessId)) {
            is NetworkResult.Success -> DataResult.Success(result.data)
            is NetworkResult.Error -> DataResult.Error(result.message)
        }
    } catch (e: Exception) {
        DataResult.Error("Failed to delete order: ${e.message}")
    }

    /**
     * The data source flow is obtained at once; each value is mapped to a domain order only as the
     * returned flow is collected.
     */
    override fun observeOrder(orderId: String, businessId: String): Flow<OrderDomain?> =
        ObserveOrderMappedFlow(orderNetworkDataSource.observe(orderId, businessId))

    override suspend fun deleteOrderItem(
        orderId: String,
        itemId: String,
        businessId: String
    ): DataResult<Boolean> {
        return when (val result = orderNetworkDataSource.deleteOrderItem(orderId, itemId, businessId)) {
            is NetworkResult.Success -> DataResult.Success(result.data)
            is NetworkResult.Error -> DataResult.Error(result.message)
        }
    }

    override suspend fun deleteOrderItems(
        orderId: String,
        productItemIds: List<String>
    ): DataResult<Boolean> {
        return when (val result = orderNetworkDataSource.deleteOrderItems(orderId, productItemIds)) {
            is NetworkResult.Success -> DataResult.Success(result.data)
            is NetworkResult.Error -> DataResult.Error(result.message)
        }
    }

    override fun observeOrderDeletes(businessId: String): Flow<String> {
        return orderNetworkDataSource.observeOrderDeletesRealtime(businessId)
    }

    /**
     * Deduplicates the ids and queries them in chunks, appending each chunk's items to the merged
     * map; with 30 distinct ids, requests of 25 and 5 are made. An Error in any chunk discards the
     * results of earlier chunks.
     */
    override suspend fun fetchOrderItemsBatch(
        orderIds: List<String>,
        businessId: String
    ): DataResult<Map<String, List<OrderItemDomain>>> {
        if (orderIds.isEmpty()) return DataResult.Success(emptyMap())
        val merged = mutableMapOf<String, List<OrderItemDomain>>()
        orderIds.distinct().chunked(BATCH_QUERY_CHUNK_SIZE).forEach { chunk ->
            when (val result = orderNetworkDataSource.fetchOrderItemsBatch(chunk, businessId)) {
                is NetworkResult.Success -> {
                    result.data.forEach { (orderId, dtos) ->
                        merged[orderId] = merged[orderId].orEmpty() + dtos.map { it.toDomain() }
                    }
                }
                is NetworkResult.Error -> return DataResult.Error(result.message)
            }
        }
        return DataResult.Success(merged)
    }

    /**
     * Deduplicates and chunks like fetchOrderItemsBatch and unions the ids each chunk reports as
     * existing; an empty input makes no request and returns an empty set.
     */
    override suspend fun fetchExistingOrderIds(
        orderIds: List<String>,
        businessId: String
    ): DataResult<Set<String>> {
        val existing = mutableSetOf<String>()
        orderIds.distinct().chunked(BATCH_QUERY_CHUNK_SIZE).forEach { chunk ->
            when (val result = orderNetworkDataSource.fetchExistingOrderIds(chunk, businessId)) {
                is NetworkResult.Success -> existing += result.data
                is NetworkResult.Error -> return DataResult.Error(result.message)
            }
        }
        return DataResult.Success(existing)
    }

    /**
     * Pages through orders with the given limit and offset, then joins items and payments the same
     * way as fetchOrders.
     */
    override suspend fun fetchOrdersPaginated(
        businessId: String,
        limit: Int,
        offset: Int
    ): DataResult<List<OrderDomain>> {
        val ordersResult = orderNetworkDataSource.fetchPaginated(businessId, limit, offset)
        return when (ordersResult) {
            is NetworkResult.Success -> {
                try {
                    DataResult.Success(withItemsAndPayments(ordersResult.data, businessId))
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    DataResult.Error("Failed fetching paginated orders: ${e.message}")
                }
            }

            is NetworkResult.Error -> DataResult.Error(ordersResult.message)
        }
    }

    /**
     * Joins each order with its items and payments, fetched in one batch each. Item or payment
     * batch errors degrade to empty maps, so orders are still returned without those children.
     */
    private suspend fun withItemsAndPayments(orders: List<OrderDto>, businessId: String): List<OrderDomain> {
        val orderIds = orders.map { it.orderId }
        val itemsMap = when (val result = orderNetworkDataSource.fetchOrderItemsBatch(orderIds, businessId)) {
            is NetworkResult.Success -> result.data
            is NetworkResult.Error -> emptyMap()
        }
        val paymentsMap = when (val result = paymentNetworkDataSource.fetchPaymentsBatch(orderIds, businessId)) {
            is NetworkResult.Success -> result.data
            is NetworkResult.Error -> emptyMap()
        }
        // Output keeps the input order; orders absent from either map get empty lists.
        return orders.map { orderDto ->
            orderDto.toDomain(
                (itemsMap[orderDto.orderId] ?: emptyList()).map { it.toDomain() },
                (paymentsMap[orderDto.orderId] ?: emptyList()).map { it.toDomain() }
            )
        }
    }
}
