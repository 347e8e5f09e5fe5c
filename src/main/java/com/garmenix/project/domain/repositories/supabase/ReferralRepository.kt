package com.garmenix.project.domain.repositories.supabase

import com.garmenix.project.domain.models.ReferralApplyResult
import com.garmenix.project.domain.models.ReferralCodeCheck
import com.garmenix.project.domain.models.ReferralSummary
import com.garmenix.project.domain.utils.DataResult

/**
 * Remote gateway for referral codes: checking, applying and summarising.
 */
interface ReferralRepository {
    /**
     * Returns the check directly, not wrapped in DataResult the way fetchSummary is.
     */
    suspend fun checkCode(code: String): ReferralCodeCheck
    /** Validates a code before sign-up. */
    suspend fun checkCodeBeforeSignUp(code: String): ReferralCodeCheck
    /**
     * Also returns its result directly rather than as a DataResult.
     */
    suspend fun applyCode(businessId: String, code: String): ReferralApplyResult
    suspend fun fetchSummary(businessId: String): DataResult<ReferralSummary>
}
