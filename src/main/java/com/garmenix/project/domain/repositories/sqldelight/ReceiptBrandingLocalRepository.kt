package com.garmenix.project.domain.repositories.sqldelight

import com.garmenix.project.domain.models.supabase.ReceiptBrandingDomain
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.flow.Flow

/**
 * Local-first store for [ReceiptBrandingDomain] — Receipt Customization
 * Settings.
 */
interface ReceiptBrandingLocalRepository {
    /** Reactive read for the current branding (null when no row exists). */
    fun observeBranding(businessId: String): Flow<ReceiptBrandingDomain?>

    /** Persist a freshly-edited local payload, marking it unsynced. */
    suspend fun saveBrandingUnsynced(branding: ReceiptBrandingDomain): DataResult<Unit>

    /**
     * At most one branding comes back per business, as a nullable value rather than a list.
     */
    suspend fun getUnsyncedBranding(businessId: String): DataResult<ReceiptBrandingDomain?>
    suspend fun markBrandingSynced(branding: ReceiptBrandingDomain): DataResult<Unit>
    /**
     * Failure is keyed by businessId, while success takes the whole branding object.
     */
    suspend fun markBrandingSyncFailed(businessId: String, error: String): DataResult<Unit>

    /** Save a remote pull. */
    suspend fun saveBrandingFromRemote(branding: ReceiptBrandingDomain): DataResult<Unit>
}
