/*
 * Implements the payment network data source against the Supabase payments table. The single-row,
 * create, update, delete and batch calls go through Postgrest, and each is wrapped by safeApiCall
 * with the token interceptor. observePaymentRealtime instead opens a realtime channel for one
 * payment. The client and table name are internal, so extension functions in this package, such as
 * the batch fetch and the update request, share them. observe reads once, and only
 * observePaymentRealtime follows later changes.
 */
package com.garmenix.project.sources.remote.supabase.storage.payment

import com.garmenix.project.Logger
import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptor
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.models.safeApiCall
import com.garmenix.project.sources.remote.supabase.models.PaymentDto
import com.garmenix.project.sources.remote.supabase.realtime.freshChannel
import com.garmenix.project.sources.remote.supabase.sync.selectChangedOrderIds
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.filter.FilterOperator
import io.github.jan.supabase.realtime.PostgresAction
import io.github.jan.supabase.realtime.decodeRecord
import io.github.jan.supabase.realtime.postgresChangeFlow
import io.github.jan.supabase.realtime.realtime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.merge
import kotlin.time.Instant

private val tag = "PaymentNetworkDataSourceImpl"

class PaymentNetworkDataSourceImpl(
    internal val supabase: SupabaseClient,
    private val tokenInterceptor: SupabaseTokenInterceptor
) : PaymentNetworkDataSource {

    internal val table = "payments"

    /**
     * Every item is copied with the given orderId and businessId, overriding its own values.
     * select() makes the insert return the stored rows for decoding.
     */
    override suspend fun createPayment(
        item: List<PaymentDto>,
        businessId: String,
        orderId: String
    ) = safeApiCall(tokenInterceptor) {
        supabase.from(table)
            .insert(item.map { it.copy(orderId = orderId, businessId = businessId) }) {
                select()
            }
            .decodeList<PaymentDto>()
    }

    /**
     * Returns a list, empty when nothing matches, because both ids are only filters and not a
     * single-row lookup.
     */
    override suspend fun fetchBusinessPayment(
        businessId: String,
        paymentId: String
    ) = safeApiCall(tokenInterceptor) {
        supabase.from(table)
            .select(columns = Columns.ALL) {
                filter {
                    eq("business_id", businessId)
                    eq("payment_id", paymentId)
                }
            }
            .decodeList<PaymentDto>()
    }

    /**
     * Unlike fetchBusinessPayment, this lookup is not scoped to a business.
     */
    override suspend fun fetchById(
        paymentId: String
    ) = safeApiCall(tokenInterceptor) {
        supabase.from(table)
            .select(columns = Columns.ALL) {
                filter {
                    eq("payment_id", paymentId)
                }
            }
            .decodeList<PaymentDto>()
    }

    /**
     * Only payment_id scopes this update, unlike updatePaymentRequest, which also matches the
     * business and order. The result is true once the request returns without throwing.
     */
    override suspend fun updatePayment(
        item: PaymentDto
    ) = safeApiCall(tokenInterceptor) {
        withContext(Dispatchers.Default) {
            supabase.from(table)
                .update(item) {
                    filter {
                        eq("payment_id", item.paymentId)
                    }
                }
        }
        true
    }

    /**
     * A row is deleted only when payment, business and order ids all match.
     */
    override suspend fun deletePayment(
        id: String,
        businessId: String,
        orderId: String
    ) = safeApiCall(tokenInterceptor) {
        supabase.from(table)
            .delete {
                filter {
                    eq("payment_id", id)
                    eq("business_id", businessId)
                    eq("order_id", orderId)
                }
            }
        true
    }

    /**
     * Emits exactly one value and then completes. The value is null both when no row matches and
     * when the query throws.
     */
    override fun observe(
        id: String,
        businessId: String,
        orderId: String
    ): Flow<PaymentDto?> = flow {
        val payment = try {
            supabase.from(table)
                .select {
                    filter {
                        eq("payment_id", id)
                        eq("business_id", businessId)
                        eq("order_id", orderId)
                    }
                }
                .decodeList<PaymentDto>()
                .firstOrNull()
        } catch (e: Exception) {
            null
        }
        emit(payment)
    }

    /**
     * The channel is named per payment id. Each insert or update of that row is decoded and sent,
     * while deletes are not observed. A decode failure here ends the flow, unlike
     * PaymentRealtimeCollector, which sends null instead.
     */
    override fun observePaymentRealtime(paymentId: String): Flow<PaymentDto?> = channelFlow {
        val channel = supabase.freshChannel("payment_$paymentId")

        try {
            // Both change flows are declared before subscribe, because a channel's postgres-change
            // filters are set when it joins.
            val insertFlow = channel.postgresChangeFlow<PostgresAction.Insert>(schema = "public") {
                table = "payments"
                filter("payment_id", FilterOperator.EQ, paymentId)
            }

            val updateFlow = channel.postgresChangeFlow<PostgresAction.Update>(schema = "public") {
                table = "payments"
                filter("payment_id", FilterOperator.EQ, paymentId)
            }

            // This suspends until the channel has joined, so no change is collected from a
            // half-open channel.
            channel.subscribe(blockUntilSubscribed = true)

            merge(insertFlow, updateFlow).collect { action ->
                send(action.decodeRecord<PaymentDto>())
            }
        } finally {
            // The channel is removed even when the collector is cancelled
            try {
                // NonCancellable lets this suspending removal still run inside a cancelled
                // coroutine. A failure is logged rather than rethrown, so it cannot mask the
                // original exception.
                withContext(NonCancellable) { supabase.realtime.removeChannel(channel) }
            } catch (e: Exception) {
                Logger.logError(
                    "PaymentNetworkDataSourceImpl: observePaymentRealtime remove channel failed: ${e.message}",
                    e
                )
            }
        }
    }

    override suspend fun fetchPaymentsBatch(
        orderIds: List<String>,
        businessId: String
    ) = safeApiCall(tokenInterceptor) {
        // Empty orderIds return an empty map without any request being made.
        fetchPaymentsBatchRequest(orderIds, businessId)
    }

    override suspend fun fetchChangedPaymentOrderIds(
        businessId: String,
        since: Instant
    ): NetworkResult<Set<String>> = safeApiCall(tokenInterceptor) {
        supabase.selectChangedOrderIds(table, businessId, since)
    }
}
