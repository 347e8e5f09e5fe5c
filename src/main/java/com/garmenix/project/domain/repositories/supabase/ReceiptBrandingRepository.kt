package com.garmenix.project.domain.repositories.supabase

import com.garmenix.project.domain.models.supabase.ReceiptBrandingDomain
import com.garmenix.project.domain.utils.DataResult

/**
 * Remote gateway for the per-business receipt-branding cloud backup (footer + logo).
 */
interface ReceiptBrandingRepository {

    /**
     * Succeeds with Unit, so nothing from the push comes back to the caller.
     */
    suspend fun pushBranding(branding: ReceiptBrandingDomain): DataResult<Unit>

    /** The backed-up branding for [businessId], or `null` when none exists yet. */
    suspend fun fetchBranding(businessId: String): DataResult<ReceiptBrandingDomain?>

    /**
     * One bulk lookup across many businesses: `businessId -> logo_url`.
     */
    suspend fun fetchLogoUrls(businessIds: List<String>): DataResult<Map<String, String?>>

    /** Uploads the logo image and returns its URL. */
    suspend fun uploadLogo(businessId: String, bytes: ByteArray): DataResult<String>

    /** Downloads a logo image by its [url]. */
    suspend fun downloadLogo(url: String): DataResult<ByteArray>
}
