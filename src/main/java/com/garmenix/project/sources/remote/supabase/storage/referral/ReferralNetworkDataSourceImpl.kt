/*
 * Implements the referral data source against Supabase. Four operations call server-side Postgres
 * functions by name with p_-prefixed JSON arguments, and reward listing reads the referral_rewards
 * table directly. Every call runs inside safeApiCall with the token interceptor, which supplies
 * the NetworkResult wrapper. The class keeps no state beyond the injected client and interceptor.
 */
package com.garmenix.project.sources.remote.supabase.storage.referral

import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptor
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.models.safeApiCall
import com.garmenix.project.sources.remote.supabase.models.AppliedReferralDto
import com.garmenix.project.sources.remote.supabase.models.ReferralCodeLookupDto
import com.garmenix.project.sources.remote.supabase.models.ReferralDto
import com.garmenix.project.sources.remote.supabase.models.ReferralRewardDto
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class ReferralNetworkDataSourceImpl(
	private val supabase: SupabaseClient,
	private val tokenInterceptor: SupabaseTokenInterceptor,
) : ReferralNetworkDataSource {

	override suspend fun lookupCode(code: String): NetworkResult<ReferralCodeLookupDto?> =
		safeApiCall(tokenInterceptor) {
			// The function's response is decoded as a row list, and firstOrNull turns an empty
			// list into a null result.
			supabase.postgrest.rpc(LOOKUP, buildJsonObject { put("p_code", code) })
				.decodeList<ReferralCodeLookupDto>()
				.firstOrNull()
		}

	override suspend fun codeExists(code: String): NetworkResult<Boolean> =
		safeApiCall(tokenInterceptor) {
			// Here the response is decoded directly as one Boolean, not as rows.
			supabase.postgrest.rpc(CHECK, buildJsonObject { put("p_code", code) })
				.decodeAs<Boolean>()
		}

	override suspend fun applyCode(businessId: String, code: String): NetworkResult<AppliedReferralDto> =
		safeApiCall(tokenInterceptor) {
			// The keys must match the function's parameter names. first() throws
			// NoSuchElementException when no row comes back, unlike lookupCode's firstOrNull.
			supabase.postgrest.rpc(APPLY, buildJsonObject {
				put("p_business_id", businessId)
				put("p_code", code)
			}).decodeList<AppliedReferralDto>().first()
		}

	override suspend fun fetchReferrals(businessId: String): NetworkResult<List<ReferralDto>> =
		safeApiCall(tokenInterceptor) {
			supabase.postgrest.rpc(MY_REFERRALS, buildJsonObject { put("p_business_id", businessId) })
				.decodeList<ReferralDto>()
		}

	override suspend fun fetchRewards(businessId: String): NetworkResult<List<ReferralRewardDto>> =
		safeApiCall(tokenInterceptor) {
			supabase.from(REFERRAL_REWARDS)
				.select(Columns.raw("id, kind, days, status, earned_at, available_from, applied_until")) {
					// Rows are limited to the given business, then sorted by earned_at descending
					// so the newest reward comes first.
					filter { eq("business_id", businessId) }
					order("earned_at", order = Order.DESCENDING)
				}
				.decodeList<ReferralRewardDto>()
		}
}

/**
 * Table and function names used in the calls above; they must match the database names exactly.
 */
private const val REFERRAL_REWARDS = "referral_rewards"
private const val LOOKUP = "lookup_referral_code"
private const val CHECK = "check_referral_code"
private const val APPLY = "apply_referral_code"
private const val MY_REFERRALS = "get_my_referrals"
