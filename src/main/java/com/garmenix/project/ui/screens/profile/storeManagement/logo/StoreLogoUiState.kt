/*
 * UI state for the store logo screen: the selected store, remote logo URLs per store, the locally
 * observed logo, upload progress and a pending snackbar event.
 */
package com.garmenix.project.ui.screens.profile.storeManagement.logo

import com.garmenix.project.ui.utils.UiState

data class StoreLogoUiState(
    val currentBusinessId: String? = null,
    val remoteLogoUrls: Map<String, String> = emptyMap(),
    val currentLogoUrl: String? = null,
    val isUploading: Boolean = false,
    val event: StoreLogoEvent? = null
) : UiState {
    /**
     * The local logo overrides the remote map: with current store "a", local "x" and remote {a=u,
     * b=v}, this gives {a=x, b=v}. With no local logo, "a" is removed, and with no current store
     * the remote map is returned unchanged.
     */
    val logoUrls: Map<String, String>
        get() = currentBusinessId?.let { businessId ->
            currentLogoUrl?.let { remoteLogoUrls + (businessId to it) }
                ?: (remoteLogoUrls - businessId)
        } ?: remoteLogoUrls
}
