/*
 * Manages a store's receipt logo: it watches the locally stored branding of the current store,
 * fetches logo URLs for a list of stores from the remote repository, and uploads or removes a
 * logo. A picked image is checked for format and size, uploaded, cached, then saved into local
 * branding as unsynced, after which a background push is requested. Snackbar messages travel in
 * the state's event field until ConsumeEvent clears them. Load must set currentBusinessId first,
 * since pick and remove return early without it.
 */
package com.garmenix.project.ui.screens.profile.storeManagement.logo

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.data.receipt.ReceiptLogoCache
import com.garmenix.project.domain.models.supabase.ReceiptBrandingDomain
import com.garmenix.project.domain.preference.AppPreferenceManager
import com.garmenix.project.domain.repositories.sqldelight.ReceiptBrandingLocalRepository
import com.garmenix.project.domain.repositories.supabase.ReceiptBrandingRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.friendlyErrorMessage
import com.garmenix.project.domain.utils.isSupportedLogoImage
import com.garmenix.project.ui.utils.BaseScreenModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

// 2 MiB
private const val MAX_LOGO_BYTES = 2097152

class StoreLogoScreenModel(
    private val brandingLocal: ReceiptBrandingLocalRepository,
    private val brandingRemote: ReceiptBrandingRepository,
    private val logoCache: ReceiptLogoCache,
    private val preferenceManager: AppPreferenceManager,
    private val backgroundSyncManager: BackgroundSyncManager,
) : BaseScreenModel<StoreLogoUiState, StoreLogoAction, StoreLogoEvent>() {

    /**
     * Holds the collector of the current store's local branding; it is cancelled and replaced when
     * the store changes, so one store is observed at a time.
     */
    private var observeJob: Job? = null

    override fun initState(): StoreLogoUiState = StoreLogoUiState()

    override fun onAction(action: StoreLogoAction) {
        when (action) {
            is StoreLogoAction.Load -> load(action.currentBusinessId, action.businessIds)
            is StoreLogoAction.PickLogo -> pickLogo(action.bytes, action.userId)
            is StoreLogoAction.RemoveLogo -> removeLogo(action.userId)
            StoreLogoAction.ConsumeEvent -> updateState { it.copy(event = null) }
        }
    }

    private fun load(currentBusinessId: String?, businessIds: List<String>) {
        // Observation restarts only when the store id changes or the previous collector is no
        // longer active; a null id skips this step, but the remote fetch below still runs.
        if (currentBusinessId != null &&
            (state.value.currentBusinessId != currentBusinessId || observeJob?.isActive != true)
        ) {
            observeJob?.cancel()
            // The logo URL is reset so the previous store's logo is not shown under the new id
            // before the first emission arrives.
            updateState { it.copy(currentBusinessId = currentBusinessId, currentLogoUrl = null) }
            observeJob = screenModelScope.launch {
                brandingLocal.observeBranding(currentBusinessId).collect { branding ->
                    updateState {
                        // A blank logo URL counts as no logo, which makes logoUrls drop this
                        // store's entry.
                        it.copy(currentLogoUrl = branding?.logoUrl?.takeIf(String::isNotBlank))
                    }
                }
            }
        }

        // The logos of all listed stores come in one batched fetch.
        screenModelScope.launch {
            // An error leaves the previous remoteLogoUrls in place; stores with a null URL are
            // left out, so [("a","u1"), ("b", null)] becomes {a=u1}.
            when (val result = brandingRemote.fetchLogoUrls(businessIds)) {
                is DataResult.Success -> updateState { it.copy(remoteLogoUrls = result.data.mapNotNull { (id, url) -> url?.let { id to it } }.toMap()) }
                is DataResult.Error -> Unit
            }
        }
    }

    private fun pickLogo(bytes: ByteArray, userId: String) {
        // Without a current store the pick is ignored and no message is shown.
        val businessId = state.value.currentBusinessId ?: return

        // The format is checked before the size, so an unsupported file gets the format message
        // whatever its size.
        if (!isSupportedLogoImage(bytes)) {
            updateState {
                it.copy(event = StoreLogoEvent.ShowSnackbar("Choose a PNG or JPG image for your logo"))
            }
            return
        }
        // 2 MB upper limit
        if (bytes.size > 2_097_152) {
            updateState {
                it.copy(event = StoreLogoEvent.ShowSnackbar("That logo is over 2 MB. Choose a smaller image"))
            }
            return
        }

        // isUploading is set before the launch and is cleared on every upload and save outcome.
        updateState { it.copy(isUploading = true) }
        screenModelScope.launch {
            when (val upload = brandingRemote.uploadLogo(businessId, bytes)) {
                is DataResult.Success -> {
                    // Keep a local copy of the uploaded logo.
                    logoCache.remember(businessId, upload.data, bytes)
                    saveLogo(businessId, upload.data, userId, successMessage = "Store logo updated")
                }
                is DataResult.Error -> updateState {
                    it.copy(
                        isUploading = false,
                        event = StoreLogoEvent.ShowSnackbar(
                            "Couldn't upload the logo. Check your internet connection and try again",
                        ),
                    )
                }
            }
        }
    }

    private fun removeLogo(userId: String) {
        val businessId = state.value.currentBusinessId ?: return
        // Removal saves the branding with a null logo URL; nothing is uploaded.
        updateState { it.copy(isUploading = true) }
        screenModelScope.launch {
            saveLogo(businessId, logoUrl = null, userId, successMessage = "Store logo removed")
        }
    }

    private suspend fun saveLogo(
        businessId: String,
        logoUrl: String?,
        userId: String,
        successMessage: String,
    ) {
        // The other branding fields are kept from the stored branding (or the
        // device's receipt defaults), so a logo change doesn't reset them.
        val current = currentBranding(businessId)
        val updated = current.copy(
            logoUrl = logoUrl,
            updatedBy = userId.ifBlank { null },
            updatedAt = OraClock.now(),
        )
        // If the local save fails, the method returns before the cache cleanup and the sync
        // request, so nothing is pushed.
        when (val saved = brandingLocal.saveBrandingUnsynced(updated)) {
            is DataResult.Error -> {
                updateState {
                    it.copy(
                        isUploading = false,
                        event = StoreLogoEvent.ShowSnackbar(
                            "Couldn't save the store logo. ${friendlyErrorMessage(saved.message)}",
                        ),
                    )
                }
                return
            }
            is DataResult.Success -> Unit
        }
        // The cached copy is forgotten only after the null URL has been saved locally.
        if (logoUrl == null) {
            // Logo removed: drop the local cached copy.
            logoCache.forget(businessId)
        }
        // Asks background sync to push the unsynced branding now; the string names the reason.
        backgroundSyncManager.requestPushNow("store logo changed")
        updateState { it.copy(isUploading = false, event = StoreLogoEvent.ShowSnackbar(successMessage)) }
    }

    private suspend fun currentBranding(businessId: String): ReceiptBrandingDomain {
        // first() reads the stored branding once, without keeping a collector, and returns it as
        // is when present.
        brandingLocal.observeBranding(businessId).first()?.let { return it }
        // Without stored branding, new branding is built from the device's receipt settings,
        // carrying only the accent colour and footer note; other fields take their constructor
        // defaults.
        val deviceDefaults = preferenceManager.readReceiptSettings().first()
        return ReceiptBrandingDomain(
            businessId = businessId,
            accentColorHex = deviceDefaults.accentColorHex,
            footerNote = deviceDefaults.footerNote,
        )
    }
}
