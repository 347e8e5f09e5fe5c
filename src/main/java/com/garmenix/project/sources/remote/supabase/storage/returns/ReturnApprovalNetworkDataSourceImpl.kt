/*
 * Talks to the return approval table and its three stored procedures through the Supabase
 * PostgREST client. The request, cancel and decide methods each call one RPC named in the
 * companion constants, decode the returned rows as request DTOs and keep only the first. The fetch
 * method pages through the rows of one business, optionally only those changed after a given
 * instant. Every method runs its body inside safeApiCall with the token interceptor, which
 * produces the NetworkResult handed back to callers.
 */
package com.garmenix.project.sources.remote.supabase.storage.returns

import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptor
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.models.safeApiCall
import com.garmenix.project.sources.remote.supabase.models.ReturnApprovalLineDto
import com.garmenix.project.sources.remote.supabase.models.ReturnApprovalRequestDto
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Order
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlin.time.Instant

/**
 * Reads + RPC-writes against `return_approval_requests` via PostgREST.
 */
class ReturnApprovalNetworkDataSourceImpl(
    private val supabase: SupabaseClient,
    private val tokenInterceptor: SupabaseTokenInterceptor,
) : ReturnApprovalNetworkDataSource {

    /**
     * With encodeDefaults on, DTO fields still holding their default values are written too, so
     * the RPC receives every field and not just the ones that were set.
     */
    private val json = Json { encodeDefaults = true }

    override suspend fun request(
        request: ReturnApprovalRequestDto,
    ): NetworkResult<ReturnApprovalRequestDto?> = safeApiCall(tokenInterceptor) {
        val res = supabase.postgrest.rpc(
            function = REQUEST,
            parameters = buildJsonObject {
                // The whole DTO goes in as a single JSON object under p_request rather than as
                // separate parameters.
                put("p_request", json.encodeToJsonElement(
                    ReturnApprovalRequestDto.serializer(),
                    request,
                ))
            },
        )
        // The RPC result is decoded as a list; if no row comes back, the call yields null rather
        // than failing.
        res.decodeList<ReturnApprovalRequestDto>().firstOrNull()
    }

    override suspend fun cancel(
        requestId: String,
        requesterId: String,
    ): NetworkResult<ReturnApprovalRequestDto?> = safeApiCall(tokenInterceptor) {
        val res = supabase.postgrest.rpc(
            function = CANCEL,
            parameters = buildJsonObject {
                put("p_request_id", requestId)
                put("p_requester_id", requesterId)
            },
        )
        res.decodeList<ReturnApprovalRequestDto>().firstOrNull()
    }

    override suspend fun decide(
        requestId: String,
        deciderId: String,
        decision: String,
        approvedLines: List<ReturnApprovalLineDto>,
        decisionNote: String?,
    ): NetworkResult<ReturnApprovalRequestDto?> = safeApiCall(tokenInterceptor) {
        val res = supabase.postgrest.rpc(
            function = DECIDE,
            parameters = buildJsonObject {
                put("p_request_id", requestId)
                put("p_decider_id", deciderId)
                put("p_decision", decision)
                put(
                    "p_approved_lines",
                    json.encodeToJsonElement(
                        kotlinx.serialization.builtins.ListSerializer(
                            ReturnApprovalLineDto.serializer(),
                        ),
                        approvedLines,
                    ),
                )
                // A null note is sent as an empty string, so the parameter is always present.
                put("p_decision_note", decisionNote ?: "")
            },
        )
        res.decodeList<ReturnApprovalRequestDto>().firstOrNull()
    }

    override suspend fun fetch(
        businessId: String,
        since: Instant?,
    ): NetworkResult<List<ReturnApprovalRequestDto>> = safeApiCall(tokenInterceptor) {
        // Pages of 1000: with 2500 matching rows, the ranges are 0–999, 1000–1999 and 2000–2999,
        // and the last page returns 500 rows, which ends the loop. With exactly 1000 rows, one
        // extra query returns an empty page before the loop stops.
        val pageSize = 1000L
        val all = mutableListOf<ReturnApprovalRequestDto>()
        var from = 0L
        while (true) {
            val page = supabase.from(TABLE).select {
                filter {
                    eq("business_id", businessId)
                    if (since != null) {
                        // The comparison is strictly greater than, so rows stamped exactly at
                        // since are skipped.
                        gt("server_updated_at", since.toString())
                    }
                }
                // Ordering by id keeps the row order fixed across pages, so the offset ranges do
                // not skip or repeat rows between requests.
                order(column = "id", order = Order.ASCENDING)
                range(from = from, to = from + pageSize - 1)
            }.decodeList<ReturnApprovalRequestDto>()
            all += page
            if (page.size < pageSize) break
            from += pageSize
        }
        all
    }

    private companion object {
        const val TABLE = "return_approval_requests"
        const val REQUEST = "request_return_approval"
        const val CANCEL = "cancel_return_approval"
        const val DECIDE = "decide_return_approval"
    }
}
