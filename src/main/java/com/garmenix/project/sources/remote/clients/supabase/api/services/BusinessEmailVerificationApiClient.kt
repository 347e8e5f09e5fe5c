/*
 * Declares the single operation that asks the backend to send a verification email for a business.
 */
package com.garmenix.project.sources.remote.clients.supabase.api.services

import com.garmenix.project.domain.models.supabase.BusinessDomain

interface BusinessEmailVerificationApiClient {
    suspend fun sendVerification(business: BusinessDomain): Result<Unit>
}
