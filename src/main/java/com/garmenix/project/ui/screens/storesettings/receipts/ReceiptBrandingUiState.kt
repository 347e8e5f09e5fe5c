/*
 * Holds everything the receipt branding editor renders: saved baseline, draft, preview logo bytes,
 * progress and lock flags, and one pending event. Equality is by value, with logo bytes compared
 * by content.
 */
package com.garmenix.project.ui.screens.storesettings.receipts

import com.garmenix.project.domain.models.supabase.ReceiptBrandingDomain
import com.garmenix.project.ui.utils.UiState

/**
 * @param saved the last-persisted branding.
 * @param draft the editable working copy.
 */
data class ReceiptBrandingUiState(
    val businessId: String? = null,
    val saved: ReceiptBrandingDomain = ReceiptBrandingDomain(),
    val draft: ReceiptBrandingDomain = ReceiptBrandingDomain(),
    val logoBytes: ByteArray? = null,
    val isUploadingLogo: Boolean = false,
    val isSaving: Boolean = false,
    val isLocked: Boolean = false,
    val event: ReceiptBrandingEvent? = null,
) : UiState {
    // Compares draft and saved with their updatedAt fields left out.
    val hasChanges: Boolean
        get() = draft.copy(updatedAt = null) !=
            saved.copy(updatedAt = null)

    /**
     * Overridden because data-class equality on a ByteArray compares references, so equal bytes in
     * different arrays would otherwise make two states differ.
     */
    override fun equals(other: Any?): Boolean = other is ReceiptBrandingUiState &&
        businessId == other.businessId &&
        saved == other.saved &&
        draft == other.draft &&
        logoBytes.contentEqualsOrBothNull(other.logoBytes) &&
        isUploadingLogo == other.isUploadingLogo &&
        isSaving == other.isSaving &&
        isLocked == other.isLocked &&
        event == other.event

    /**
     * Uses contentHashCode so equal states hash alike, matching equals; null bytes enter the list
     * as null.
     */
    override fun hashCode(): Int = listOf(
        businessId,
        saved,
        draft,
        logoBytes?.contentHashCode(),
        isUploadingLogo,
        isSaving,
        isLocked,
        event,
    ).hashCode()
}
