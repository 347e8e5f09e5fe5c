/*
 * Turns referral network results into domain verdicts for checking a code, applying a code and
 * building a referral summary. Each method calls one or two data-source functions and maps their
 * NetworkResult onto a domain type. Both check methods return Offline early when the network
 * monitor reports no connection. They also return Offline when an error message is judged a
 * connectivity error. applyCode skips the monitor and instead scans error messages for known
 * rejection codes. fetchSummary needs both referrals and rewards to succeed, and the first failure
 * is returned.
 */
package com.garmenix.project.data.repositories.remote

import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.domain.models.ReferralApplyResult
import com.garmenix.project.domain.models.ReferralCodeCheck
import com.garmenix.project.domain.models.ReferralRejection
import com.garmenix.project.domain.models.ReferralSummary
import com.garmenix.project.domain.repositories.supabase.ReferralRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.isConnectivityError
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.storage.referral.ReferralNetworkDataSource

/** Maps rejection codes found in error messages onto typed domain outcomes. */
private val REJECTIONS = mapOf(
    "REFERRAL_CODE_NOT_FOUND" to ReferralRejection.NOT_FOUND,
    "REFERRAL_OWN_CODE" to ReferralRejection.OWN_CODE,
    "REFERRAL_ALREADY_USED" to ReferralRejection.ALREADY_USED,
    "REFERRAL_BUSINESS_NOT_NEW" to ReferralRejection.BUSINESS_NOT_NEW
)

/** Referral code checks report an offline verdict when the network is unavailable. */
class ReferralRepositoryImpl(
    private val remote: ReferralNetworkDataSource,
    private val networkMonitor: NetworkMonitor
) : ReferralRepository {

    override suspend fun checkCode(code: String): ReferralCodeCheck {
        // Checking the monitor first avoids a network call that would only fail.
        if (!networkMonitor.isConnected.value) return ReferralCodeCheck.Offline
        return when (val result = remote.lookupCode(code)) {
            is NetworkResult.Success -> {
                // Null data means the lookup succeeded but no business owns the code, so it
                // reports NotFound rather than Failed.
                val preview = result.data
                if (preview != null) ReferralCodeCheck.Valid(referrerName = preview.businessName)
                else ReferralCodeCheck.NotFound
            }
            is NetworkResult.Error ->
                if (isConnectivityError(result.message)) ReferralCodeCheck.Offline
                else ReferralCodeCheck.Failed(result.message)
        }
    }

    // Unlike checkCode, this only learns whether the code exists, so a valid result carries no
    // referrer name.
    override suspend fun checkCodeBeforeSignUp(code: String): ReferralCodeCheck {
        if (!networkMonitor.isConnected.value) return ReferralCodeCheck.Offline
        return when (val result = remote.codeExists(code)) {
            is NetworkResult.Success ->
                if (result.data) ReferralCodeCheck.Valid(referrerName = null)
                else ReferralCodeCheck.NotFound
            is NetworkResult.Error ->
                if (isConnectivityError(result.message)) ReferralCodeCheck.Offline
                else ReferralCodeCheck.Failed(result.message)
        }
    }

    // There is no connectivity pre-check here, so an offline error ends up as Failed unless its
    // message contains a rejection code.
    override suspend fun applyCode(businessId: String, code: String): ReferralApplyResult =
        when (val result = remote.applyCode(businessId, code)) {
            is NetworkResult.Success -> ReferralApplyResult.Applied(
                referrerName = result.data.referrerName,
                trialDays = result.data.trialDays
            )
            is NetworkResult.Error -> {
                // Takes the first entry, in mapOf's insertion order, whose code appears anywhere
                // in the message. For example, "error: REFERRAL_OWN_CODE" gives OWN_CODE, and a
                // message holding two codes resolves to the one listed earlier.
                val rejection = REJECTIONS.entries
                    .firstOrNull { (token, _) -> result.message.contains(token) }
                    ?.value
                // Messages with no known code, including connectivity failures, keep the raw
                // message in Failed.
                if (rejection != null) ReferralApplyResult.Rejected(rejection)
                else ReferralApplyResult.Failed(result.message)
            }
        }

    override suspend fun fetchSummary(businessId: String): DataResult<ReferralSummary> {
        // The return inside the when exits the whole method, passing on the referrals error
        // together with its cause.
        val referrals = when (val result = remote.fetchReferrals(businessId)) {
            is NetworkResult.Success -> result.data.map { it.toDomain() }
            is NetworkResult.Error -> return DataResult.Error(result.message, result.cause)
        }
        // Rewards are fetched only after referrals succeed, and the mapped referrals are dropped
        // if this call fails.
        return when (val result = remote.fetchRewards(businessId)) {
            is NetworkResult.Success ->
                DataResult.Success(ReferralSummary(referrals, result.data.map { it.toDomain() }))
            is NetworkResult.Error -> DataResult.Error(result.message, result.cause)
        }
    }
}
