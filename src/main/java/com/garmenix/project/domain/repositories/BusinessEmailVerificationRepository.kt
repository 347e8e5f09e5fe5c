package com.garmenix.project.domain.repositories

import com.garmenix.project.domain.models.supabase.BusinessDomain

/**
 * Sends the business-address ownership-verification link.
 */
interface BusinessEmailVerificationRepository {
    /**
     * Sends a verification link to the business email of [business].
     *
     * @param business the business signup data (must include the company email).
     * @return `Result.success(Unit)` when the verification link was dispatched; `Result.failure`
     *   with the underlying error otherwise.
     */
    suspend fun sendVerification(business: BusinessDomain): Result<Unit>
}
