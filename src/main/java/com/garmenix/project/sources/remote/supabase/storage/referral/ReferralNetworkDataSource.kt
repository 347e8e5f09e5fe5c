package com.garmenix.project.sources.remote.supabase.storage.referral

import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.models.AppliedReferralDto
import com.garmenix.project.sources.remote.supabase.models.ReferralCodeLookupDto
import com.garmenix.project.sources.remote.supabase.models.ReferralDto
import com.garmenix.project.sources.remote.supabase.models.ReferralRewardDto

/** Supabase referral operations (RPCs plus one table read). */
interface ReferralNetworkDataSource {

	/** Looks up [code]; `null` when no match is returned. */
	suspend fun lookupCode(code: String): NetworkResult<ReferralCodeLookupDto?>

	/** Whether `code` already exists. */
	suspend fun codeExists(code: String): NetworkResult<Boolean>

	/** Attach `code` to [businessId]; returns the applied referral. */
	suspend fun applyCode(businessId: String, code: String): NetworkResult<AppliedReferralDto>

	/** "My referrals" list for [businessId]. */
	suspend fun fetchReferrals(businessId: String): NetworkResult<List<ReferralDto>>

	/** Rewards earned by [businessId], newest first. */
	suspend fun fetchRewards(businessId: String): NetworkResult<List<ReferralRewardDto>>
}
