package com.garmenix.project.ui.screens.profile.composables.businessManagement

import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.MpesaConfigStatus

/** Builds the five setup checklist rows from the store's fields, wiring each row's action to
 *  the callback that opens the matching editor. [hasLogo] is passed in because it is not a
 *  field on the store. */
internal fun storeSetupItems(
    store: BusinessDomain,
    callbacks: StoreCallbacks,
    hasLogo: Boolean,
): List<StoreSetupItem> {
    // Email counts as done only when present and verified; the row's action and target switch on
    // presence alone.
    val hasEmail = !store.contactEmail.isNullOrBlank()
    // Pending verification offers a status check instead of a fresh setup, yet still counts as not
    // done.
    val mpesaPending = store.mpesaConfigStatus == MpesaConfigStatus.PENDING_VERIFICATION
    // Rows stay in this order. Each done rule must remain the exact negation of the matching entry
    // in storeSetupLeft, or the count and the checklist disagree.
    return listOf(
        StoreSetupItem(
            label = "Store logo",
            done = hasLogo,
            action = "Add logo",
            onClick = callbacks.onAddLogo,
        ),
        StoreSetupItem(
            label = "Phone number",
            done = !store.contactPhone.isNullOrBlank(),
            action = "Add phone",
            onClick = callbacks.onEdit,
        ),
        StoreSetupItem(
            label = "Address",
            done = !store.addressStreet.isNullOrBlank() || !store.addressCity.isNullOrBlank(),
            action = "Add address",
            onClick = callbacks.onEdit,
        ),
        StoreSetupItem(
            label = "M-Pesa",
            done = store.mpesaConfigStatus == MpesaConfigStatus.ACTIVE,
            action = if (mpesaPending) "Check status" else "Set up",
            onClick = callbacks.onMpesa,
        ),
        StoreSetupItem(
            label = "Invoice email",
            done = hasEmail && store.contactEmailVerified,
            action = if (hasEmail) "Verify" else "Add email",
            onClick = if (hasEmail) callbacks.onVerifyEmail else callbacks.onEdit,
        ),
    )
}

/** How many of the five setup steps are still open. */
internal fun storeSetupLeft(store: BusinessDomain, hasLogo: Boolean): Int =
    listOf(
        !hasLogo,
        store.contactPhone.isNullOrBlank(),
        store.addressStreet.isNullOrBlank() && store.addressCity.isNullOrBlank(),
        store.mpesaConfigStatus != MpesaConfigStatus.ACTIVE,
        store.contactEmail.isNullOrBlank() || !store.contactEmailVerified,
    ).count { it }
