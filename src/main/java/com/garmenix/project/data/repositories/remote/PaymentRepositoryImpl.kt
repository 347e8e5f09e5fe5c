/*
 * Wraps a remote payment data source for the domain layer, mapping payments between DTO and domain
 * form and converting NetworkResult into DataResult, passing on only the error message.
 * Single-payment operations are direct one-call translations. The batch fetch splits order ids
 * into chunks, queries each in turn and merges the per-order lists into one map, stopping at the
 * first failed chunk. The realtime observer maps each emitted DTO as the flow is collected.
 */
package com.garmenix.project.data.repositories.remote

import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.data.mapper.toDto
import com.garmenix.project.domain.models.supabase.PaymentDomain
import com.garmenix.project.domain.repositories.supabase.PaymentRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.storage.payment.PaymentNetworkDataSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Maximum number of order ids sent in one batch query.
 */
private const val BATCH_QUERY_CHUNK_SIZE = 25

class PaymentRepositoryImpl(
    private val storage: PaymentNetworkDataSource
): PaymentRepository {
    override fun observePaymentRealtime(paymentId: String): Flow<PaymentDomain?> {
        // A null emission from the data source stays null rather than being mapped.
        return storage.observePaymentRealtime(paymentId).map { dto -> dto?.toDomain() }
    }
    override suspend fun createPayments(
        payment: List<PaymentDomain>,
        businessId: String,
        orderId: String
    ): DataResult<List<PaymentDomain>> {
        // Payments are mapped to DTOs and sent with the business and order ids, and the returned
        // list, mapped back to domain, is what the caller gets.
        return when(val result = storage.createPayment(payment.map { it.toDto() }, businessId, orderId)){
            is NetworkResult.Error -> DataResult.Error(result.message)
            is NetworkResult.Success -> DataResult.Success(result.data.map { it.toDomain() })
        }
    }

    override suspend fun updatePayment(payment: PaymentDomain): DataResult<Boolean> {
        return when(val result = storage.updatePayment(payment.toDto())){
            is NetworkResult.Error -> DataResult.Error(result.message)
            is NetworkResult.Success -> DataResult.Success(result.data)
        }
    }

    override suspend fun fetchBusinessPayment(
        businessId: String,
        paymentId: String
    ): DataResult<List<PaymentDomain>> {
        return when(val result = storage.fetchBusinessPayment(businessId, paymentId)){
            is NetworkResult.Error -> DataResult.Error(result.message)
            is NetworkResult.Success -> DataResult.Success(result.data.map { it.toDomain() })
        }
    }

    override suspend fun fetchPaymentById(paymentId: String): DataResult<List<PaymentDomain>> {
        return when(val result = storage.fetchById(paymentId)){
            is NetworkResult.Error -> DataResult.Error(result.message)
            is NetworkResult.Success -> DataResult.Success(result.data.map { it.toDomain() })
        }
    }

    override suspend fun fetchPaymentsBatch(
        orderIds: List<String>,
        businessId: String
    ): DataResult<Map<String, List<PaymentDomain>>> {
        // An empty id list returns an empty map without any network call.
        if (orderIds.isEmpty()) return DataResult.Success(emptyMap())
        val result = mutableMapOf<String, MutableList<PaymentDomain>>()
        // Query distinct order ids in chunks of 25; the first failing chunk aborts the whole batch
        for (chunk in orderIds.distinct().chunked(BATCH_QUERY_CHUNK_SIZE)) {
            when (val res = storage.fetchPaymentsBatch(
                orderIds = chunk,
                businessId = businessId
            )) {
                is NetworkResult.Error -> return DataResult.Error(res.message)
                is NetworkResult.Success -> {
                    // getOrPut appends to an order's list if it already exists, so an id repeated
                    // across chunk responses is merged instead of overwritten. For example, 60
                    // distinct ids become chunks of 25, 25 and 10, queried in that order.
                    res.data.forEach { (orderId, payments) ->
                        result.getOrPut(orderId) { mutableListOf() }.addAll(payments.map { n -> n.toDomain() })
                    }
                }
            }
        }
        // Orders the data source returned no entry for are absent from the map.
        return DataResult.Success(result)
    }

    override suspend fun deletePayment(
        paymentId: String,
        businessId: String,
        orderId: String
    ): DataResult<Boolean> {
        return when(val result = storage.deletePayment(paymentId, businessId, orderId)){
            is NetworkResult.Error -> DataResult.Error(result.message)
            is NetworkResult.Success -> DataResult.Success(result.data)
        }
    }
}
