package com.garmenix.project.ui.screens.profile.composables.businessManagement

/**
 * Logo editing hooks for a store card: [onPick] receives the picked image bytes, [onRemove]
 * clears the logo, and [isUploading] tells whether an upload is in progress.
 */
data class StoreLogoEditor(
    val isUploading: Boolean,
    val onPick: (ByteArray) -> Unit,
    val onRemove: () -> Unit,
)
