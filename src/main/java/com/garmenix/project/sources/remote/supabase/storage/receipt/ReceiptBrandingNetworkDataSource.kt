/*
 * Declares remote operations for per-business receipt branding: saving it, reading it for one or
 * several businesses, and uploading and downloading logo bytes.
 */
package com.garmenix.project.sources.remote.supabase.storage.receipt

import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.models.ReceiptBrandingDto

interface ReceiptBrandingNetworkDataSource {
    suspend fun upsertBranding(branding: ReceiptBrandingDto): NetworkResult<Unit>

    /**
     * A null success value lets a business with no stored branding be told apart from a failed
     * request.
     */
    suspend fun fetchBranding(businessId: String): NetworkResult<ReceiptBrandingDto?>

    suspend fun fetchBrandingForBusinesses(businessIds: List<String>): NetworkResult<List<ReceiptBrandingDto>>

    suspend fun uploadLogo(businessId: String, bytes: ByteArray, contentType: String): NetworkResult<String>

    suspend fun downloadLogo(url: String): NetworkResult<ByteArray>
}
