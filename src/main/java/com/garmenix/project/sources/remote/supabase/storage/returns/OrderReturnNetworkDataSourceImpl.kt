/*
 * Sends order returns to a Supabase backend and reads them back. Recording a return passes the
 * header, its lines and its credit ledger entries together in one database function call. The
 * three fetch methods read the return, line and ledger tables separately, each filtered by
 * business id. Every call runs inside safeApiCall with the token interceptor, and its result comes
 * back wrapped in a NetworkResult.
 */
package com.garmenix.project.sources.remote.supabase.storage.returns

import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptor
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.models.safeApiCall
import com.garmenix.project.sources.remote.supabase.models.CreditLedgerDto
import com.garmenix.project.sources.remote.supabase.models.OrderReturnDto
import com.garmenix.project.sources.remote.supabase.models.OrderReturnLineDto
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Columns
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.put

class OrderReturnNetworkDataSourceImpl(
    private val supabase: SupabaseClient,
    private val tokenInterceptor: SupabaseTokenInterceptor
) : OrderReturnNetworkDataSource {

    /**
     * With encodeDefaults on, properties still holding their default values are written into the
     * JSON rather than dropped, so the database function receives every DTO field.
     */
    private val json = Json { encodeDefaults = true }

    override suspend fun recordReturn(
        orderReturn: OrderReturnDto,
        lines: List<OrderReturnLineDto>,
        ledger: List<CreditLedgerDto>
    ): NetworkResult<Unit> = safeApiCall(tokenInterceptor) {
        supabase.postgrest.rpc(
            function = RECORD_RETURN,
            parameters = buildJsonObject {
                // The header uses its explicit serializer, while the two lists below use the
                // serializer inferred from their element type; an empty list is sent as an empty
                // JSON array.
                put("p_return", json.encodeToJsonElement(OrderReturnDto.serializer(), orderReturn))
                put("p_lines", json.encodeToJsonElement(lines))
                put("p_ledger", json.encodeToJsonElement(ledger))
            }
        )
    }

    override suspend fun fetchReturns(businessId: String): NetworkResult<List<OrderReturnDto>> =
        safeApiCall(tokenInterceptor) {
            // Columns.ALL selects every column, and the eq filter keeps only rows whose
            // business_id matches exactly; no match yields an empty list.
            supabase.from(RETURNS).select(Columns.ALL) {
                filter { eq("business_id", businessId) }
            }.decodeList<OrderReturnDto>()
        }

    override suspend fun fetchReturnLines(businessId: String): NetworkResult<List<OrderReturnLineDto>> =
        safeApiCall(tokenInterceptor) {
            supabase.from(RETURN_LINES).select(Columns.ALL) {
                filter { eq("business_id", businessId) }
            }.decodeList<OrderReturnLineDto>()
        }

    override suspend fun fetchCreditLedger(businessId: String): NetworkResult<List<CreditLedgerDto>> =
        safeApiCall(tokenInterceptor) {
            supabase.from(CREDIT_LEDGER).select(Columns.ALL) {
                filter { eq("business_id", businessId) }
            }.decodeList<CreditLedgerDto>()
        }

    override suspend fun undoExchangeReturn(returnId: String): NetworkResult<Unit> =
        safeApiCall(tokenInterceptor) {
            supabase.postgrest.rpc(
                function = UNDO_EXCHANGE_RETURN,
                parameters = buildJsonObject { put("p_return_id", returnId) }
            )
        }

    /**
     * These strings are passed unchanged to from and rpc, so they must equal the table and
     * function names on the server.
     */
    private companion object {
        const val RETURNS = "order_returns"
        const val RETURN_LINES = "order_return_lines"
        const val RECORD_RETURN = "record_order_return"
        const val UNDO_EXCHANGE_RETURN = "undo_exchange_return"
        const val CREDIT_LEDGER = "credit_ledger"
    }
}
