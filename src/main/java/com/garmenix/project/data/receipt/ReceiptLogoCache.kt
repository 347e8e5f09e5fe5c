package com.garmenix.project.data.receipt

import com.garmenix.project.data.storage.LocalBrandingLogoStore
import com.garmenix.project.domain.repositories.supabase.ReceiptBrandingRepository
import com.garmenix.project.domain.utils.DataResult

/** Receipt logo caching. Owns the LOCAL copy; delegates the DOWNLOAD to the branding repository. */
class ReceiptLogoCache(private val remote: ReceiptBrandingRepository) {

    /**
     * Stores bytes the caller already has, under the same businessId/logoUrl pair that bytesFor
     * reads, so later reads skip the download.
     */
    suspend fun remember(businessId: String, logoUrl: String, bytes: ByteArray) {
        LocalBrandingLogoStore.save(businessId, logoUrl, bytes)
    }

    suspend fun forget(businessId: String) {
        LocalBrandingLogoStore.clear(businessId)
    }

    /** Offline-first read: local copy, falling back to download → store. */
    suspend fun bytesFor(businessId: String, logoUrl: String): ByteArray? =
        LocalBrandingLogoStore.read(businessId, logoUrl) ?: download(businessId, logoUrl)

    /** Download and cache, returning the bytes (or null). */
    private suspend fun download(businessId: String, logoUrl: String): ByteArray? =
        when (val result = remote.downloadLogo(logoUrl)) {
            is DataResult.Success -> {
                val bytes = result.data
                // Saved before returning so the next bytesFor call is served locally. A failed
                // download stores nothing and yields null.
                LocalBrandingLogoStore.save(businessId, logoUrl, bytes)
                bytes
            }
            is DataResult.Error -> null
        }
}
