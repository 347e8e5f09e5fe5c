package com.garmenix.project.data.sync

import com.garmenix.project.Logger
import com.garmenix.project.data.receipt.ReceiptLogoCache
import com.garmenix.project.domain.models.supabase.ReceiptBrandingDomain
import com.garmenix.project.domain.repositories.sqldelight.ReceiptBrandingLocalRepository
import com.garmenix.project.domain.repositories.supabase.ReceiptBrandingRepository
import com.garmenix.project.domain.utils.DataResult

private const val TAG = "ReceiptBrandingSyncCoordinator"

/**
 * Syncs the receipt-branding row of a business: only the unsynced local row is pushed, and the
 * remote row is pulled.
 *
 * [logoCache] keeps the bytes of the branding's logo, keyed by business.
 */
class ReceiptBrandingSyncCoordinator(
    private val brandingLocal: ReceiptBrandingLocalRepository,
    private val brandingRemote: ReceiptBrandingRepository,
    private val logoCache: ReceiptLogoCache,
) {
    suspend fun pushPending(businessId: String) {
        // A failed local read is treated the same as having nothing pending, so the push is
        // skipped without any log entry.
        val pending = (brandingLocal.getUnsyncedBranding(businessId) as? DataResult.Success)?.data ?: return
        when (val r = brandingRemote.pushBranding(pending)) {
            is DataResult.Success -> brandingLocal.markBrandingSynced(pending)
            is DataResult.Error -> {
                Logger.logError("$TAG: push branding for $businessId failed: ${r.message}")
                // Nothing is rethrown, so the caller learns of this failure only through the log
                // and this local record.
                brandingLocal.markBrandingSyncFailed(businessId, r.message)
            }
        }
    }

    /** Pulls the remote branding row and saves it locally. When it carries a logo URL, the logo
     *  bytes are fetched into [logoCache]; otherwise the cached logo is forgotten. Returns false
     *  only when the fetch fails. */
    suspend fun pull(businessId: String): Boolean = when (val r = brandingRemote.fetchBranding(businessId)) {
        is DataResult.Success -> {
            val branding = r.data
            // A successful fetch with no row leaves the local row and the cached logo untouched,
            // and the pull still returns true.
            if (branding != null) {
                brandingLocal.saveBrandingFromRemote(branding)
                val logoUrl = branding.logoUrl
                // A blank URL counts as no logo, the same as null.
                if (logoUrl.isNullOrBlank()) logoCache.forget(businessId)
                else logoCache.bytesFor(businessId, logoUrl)
            }
            true
        }
        is DataResult.Error -> {
            Logger.logError("$TAG: pull failed: ${r.message}")
            false
        }
    }
}
