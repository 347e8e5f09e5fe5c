/*
 * Reads and writes rows of the businesses table and calls the database functions
 * get_my_businesses, sync_owner_memberships and start_business_trial. Each suspending member runs
 * its query inside safeApiCall with the token interceptor and returns a NetworkResult. The await
 * helper turns such a result back into a plain value or a thrown exception for the extension
 * functions. update and create both use get to read the current row, and observe runs the same
 * lookup but reports failure as a null emission.
 */
package com.garmenix.project.sources.remote.supabase.storage.business

import com.garmenix.project.Logger
import com.garmenix.project.sources.remote.supabase.storage.business.create as createWithIds
import com.garmenix.project.sources.remote.supabase.models.MembershipBusinessRowDto
import io.github.jan.supabase.postgrest.postgrest
import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptor
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.models.safeApiCall
import com.garmenix.project.sources.remote.supabase.models.BusinessDto
import com.garmenix.project.sources.remote.supabase.models.StartTrialResponseDto
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import kotlin.time.Instant
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Prefix for this file's log messages and the tag passed to Logger.log.
 */
private const val TAG = "BusinessStorageImpl"

/**
 * Returns the membership list itself rather than a NetworkResult, with await logging and throwing
 * on failure; ownerId is used only in the log lines.
 */
suspend fun BusinessStorageImpl.getAllBusinesses(
    ownerId: String,
): List<MembershipBusinessRowDto> {
    val result = await(
        operationName = "get businesses",
        fallbackErrorMessage = "Unable to fetch businesses.",
    ) {
        Logger.log("$TAG.getAllBusinesses start ownerId=$ownerId", TAG)
        val response = supabase.postgrest.rpc("get_my_businesses")
            .decodeList<MembershipBusinessRowDto>()
        Logger.log(
            "$TAG.getAllBusinesses success ownerId=$ownerId count=${response.size}",
            TAG
        )
        response
    }
    return result
}

class BusinessStorageImpl(
    internal val supabase: SupabaseClient,
    internal val supabaseTokenInterceptor: SupabaseTokenInterceptor
) : BusinessStorage {
    internal val table = "businesses"

    /**
     * A bare create(business) here would resolve to this member itself, because Kotlin prefers
     * members over extensions, so the extension is called through its import alias.
     */
    override suspend fun create(business: BusinessDto): NetworkResult<BusinessDto> = safeApiCall(supabaseTokenInterceptor) {
        // The create extension gives the new business its ids (inventory id included) and reads the row back.
        createWithIds(business)
    }

    /**
     * Filters on business_id and keeps the first decoded row; with no match the block throws
     * "Business not found" instead of returning null.
     */
    override suspend fun get(id: String): NetworkResult<BusinessDto> = safeApiCall(supabaseTokenInterceptor) {
        supabase.from(table)
            .select { filter { eq("business_id", id) } }
            .decodeList<BusinessDto>()
            .firstOrNull()
            ?: throw Exception("Business not found")
    }

    override suspend fun getAllBusinesses(ownerId: String): NetworkResult<List<MembershipBusinessRowDto>> = safeApiCall(supabaseTokenInterceptor) {
        // Membership rows come from get_my_businesses, which answers for the signed-in user.
        supabase.postgrest.rpc("get_my_businesses").decodeList<MembershipBusinessRowDto>()
    }

    /**
     * Sends ownerId as p_owner_id and decodes the function's reply as a single Int.
     */
    override suspend fun syncOwnerMemberships(ownerId: String): NetworkResult<Int> = safeApiCall(supabaseTokenInterceptor) {
        supabase.postgrest.rpc(
            "sync_owner_memberships",
            buildJsonObject { put("p_owner_id", ownerId) }
        ).decodeAs<Int>()
    }

    /**
     * Selects only the business_id column and reads it from each row's map; a lookup on a row
     * without that key yields null, hence the String? elements.
     */
    override suspend fun getBusinessIdsFromOwnerId(userId: String): NetworkResult<List<String?>> =
        safeApiCall(supabaseTokenInterceptor) {
            val remoteIds = supabase.from(table)
                .select(columns = Columns.raw("business_id")) {
                    filter { eq("owner_id", userId) }
                }.decodeList<Map<String, String>>().map { it["business_id"] }

            remoteIds
    }

    /**
     * The stored row is read first; if that read fails, its message is thrown and nothing is
     * written.
     */
    override suspend fun update(business: BusinessDto): NetworkResult<Boolean> = safeApiCall(supabaseTokenInterceptor) {
        // 1. Fetch the existing business to check if email has changed
        val existingBusiness = when (val result = get(business.businessId)) {
            is NetworkResult.Success -> result.data
            is NetworkResult.Error -> throw Exception(result.message)
        }

        // 2. Keep the stored verification status unless the contact email changed
        val emailChanged = existingBusiness.contactEmail?.trim() != business.contactEmail?.trim()
        val businessToUpdate = business.copy(
            contactEmailVerified = if (emailChanged) business.contactEmailVerified else existingBusiness.contactEmailVerified,
            contactEmailVerifiedAt = if (emailChanged) business.contactEmailVerifiedAt else existingBusiness.contactEmailVerifiedAt
        )

        // 3. Update business
        supabase.from(table).update(businessToUpdate) {
            filter { eq("business_id", business.businessId) }
        }
        true
    }

    override suspend fun delete(id: String): NetworkResult<Boolean> = safeApiCall(supabaseTokenInterceptor) {
        supabase.from(table).delete { filter { eq("business_id", id) } }
        true
    }

    /**
     * Emits exactly one value and then completes: the row, or null after logging when safeApiCall
     * reports an Error, so collectors never receive that exception.
     */
    override fun observe(id: String): Flow<BusinessDto?> = flow {
        when (val result = safeApiCall(supabaseTokenInterceptor) {
            supabase.from(table)
                .select { filter { eq("business_id", id) } }
                .decodeList<BusinessDto>()
                .firstOrNull()
                ?: throw Exception("Business not found")
        }) {
            is NetworkResult.Success -> emit(result.data)
            is NetworkResult.Error -> {
                Logger.logError("BusinessStorageImpl.observe($id) failed:${result.message}")
                emit(null)
            }
        }
    }

    override suspend fun startTrial(businessId: String, startedAt: Instant): NetworkResult<Instant> = safeApiCall(supabaseTokenInterceptor) {
        val response = supabase.postgrest.rpc(
            "start_business_trial",
            buildJsonObject {
                put("p_business_id", businessId)
                // startedAt is sent in its ISO-8601 string form.
                put("p_started_at", startedAt.toString())
            }
        ).decodeSingle<StartTrialResponseDto>()
        // A reply without trialStartedAt throws through error(), so a Success never holds a null
        // instant.
        response.trialStartedAt ?: error("start_business_trial returned no trial_started_at")
    }
}

/**
 * Runs one storage call through safeApiCall and returns its value. A failure is logged under
 * operationName and thrown, with fallbackErrorMessage when the error carries no message.
 */
internal suspend fun <T> BusinessStorageImpl.await(
    operationName: String,
    fallbackErrorMessage: String,
    block: suspend () -> T,
): T = when (val result = safeApiCall(supabaseTokenInterceptor, apiCall = block)) {
    is NetworkResult.Success -> result.data
    is NetworkResult.Error -> {
        Logger.logError("$TAG.$operationName failed: ${result.message}")
        // A blank message such as "" is replaced by the fallback, for example "Unable to create
        // business." for create.
        throw Exception(result.message.ifBlank { fallbackErrorMessage })
    }
}
