/*
 * Exposes business email verification to the domain layer by forwarding sendVerification to the
 * API client and returning its Result, success or failure, unchanged.
 */
package com.garmenix.project.data.repositories

import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.repositories.BusinessEmailVerificationRepository
import com.garmenix.project.sources.remote.clients.supabase.api.services.BusinessEmailVerificationApiClient

class BusinessEmailVerificationRepositoryImpl(
    private val apiClient: BusinessEmailVerificationApiClient
) : BusinessEmailVerificationRepository {

    override suspend fun sendVerification(business: BusinessDomain): Result<Unit> =
        apiClient.sendVerification(business)
}
