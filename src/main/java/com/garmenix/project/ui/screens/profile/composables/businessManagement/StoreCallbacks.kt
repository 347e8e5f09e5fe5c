package com.garmenix.project.ui.screens.profile.composables.businessManagement

/**
 * Callback bundle for one store row. [onSwitch], [onEdit], [onMpesa] and [onVerifyEmail] are always
 * present; the rest are optional and a control is rendered only when its callback is non-null.
 */
data class StoreCallbacks(
    val onSwitch: () -> Unit,
    val onEdit: () -> Unit,
    val onMpesa: () -> Unit,
    val onVerifyEmail: () -> Unit,
    val onManageTeam: (() -> Unit)?,
    val onStoreSettings: (() -> Unit)?,
    /** Optional; defaults to null. */
    val onAddLogo: (() -> Unit)? = null,
)
