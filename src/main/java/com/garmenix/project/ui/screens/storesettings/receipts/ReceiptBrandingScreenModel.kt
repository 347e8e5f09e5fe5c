/*
 * Runs the receipt branding editor for one business, holding the last saved branding as a
 * baseline, an editable draft, and the logo bytes shown in the preview. Load collects the stored
 * local row, which refreshes the baseline and refreshes the draft only while there are no unsaved
 * edits; the edit actions change only the draft. Save writes the draft locally as unsynced,
 * requests a background push and makes it the new baseline, while Discard copies the baseline back
 * into the draft. Upload, save and discard return early until Load has set a business id.
 */
package com.garmenix.project.ui.screens.storesettings.receipts

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.data.receipt.ReceiptLogoCache
import com.garmenix.project.domain.models.supabase.ReceiptBrandingDomain
import com.garmenix.project.domain.preference.AppPreferenceManager
import com.garmenix.project.domain.repositories.SubscriptionRepository
import com.garmenix.project.domain.repositories.sqldelight.ReceiptBrandingLocalRepository
import com.garmenix.project.domain.repositories.supabase.ReceiptBrandingRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.usecases.EntitlementUseCase
import com.garmenix.project.domain.usecases.GatedFeature
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.friendlyErrorMessage
import com.garmenix.project.domain.utils.isHexColor
import com.garmenix.project.domain.utils.isSupportedLogoImage
import com.garmenix.project.ui.utils.BaseScreenModel
import java.util.Arrays
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

private const val MAX_LOGO_BYTES = 2 * 1024 * 1024

/** Compares array contents when both are present, otherwise checks that both are null. */
internal fun ByteArray?.contentEqualsOrBothNull(other: ByteArray?): Boolean =
    if (this != null && other != null) Arrays.equals(this, other) else this === other

class ReceiptBrandingScreenModel(
    private val brandingLocal: ReceiptBrandingLocalRepository,
    private val brandingRemote: ReceiptBrandingRepository,
    private val logoCache: ReceiptLogoCache,
    private val preferenceManager: AppPreferenceManager,
    private val subscriptionRepository: SubscriptionRepository,
    private val backgroundSyncManager: BackgroundSyncManager,
) : BaseScreenModel<ReceiptBrandingUiState, ReceiptBrandingAction, ReceiptBrandingEvent>() {
    /**
     * Starts with no business and equal default saved and draft values, so hasChanges is false
     * until edits arrive.
     */
    override fun initState() = ReceiptBrandingUiState()

    /**
     * Holds the running load collection so that loading a different business can cancel it,
     * keeping two businesses' rows from being written into the same state.
     */
    private var observeJob: Job? = null

    init {
        // Lock the editor when the subscription does not include receipt customization.
        screenModelScope.launch {
            // Runs for the model's whole life, so a status change locks or unlocks the editor
            // mid-session; in this model only uploadLogo reads isLocked.
            subscriptionRepository.observeStatus().collect { status ->
                updateState {
                    it.copy(
                        isLocked = !EntitlementUseCase.check(GatedFeature.ReceiptCustomization, status).isAllowed,
                    )
                }
            }
        }
    }

    override fun onAction(action: ReceiptBrandingAction) {
        when (action) {
            is ReceiptBrandingAction.Load -> load(action.businessId)
            is ReceiptBrandingAction.PickLogo -> uploadLogo(action.bytes)
            // Only the draft loses its logo; the cache entry is dropped later, when a save with no
            // logo URL succeeds.
            ReceiptBrandingAction.RemoveLogo -> updateState {
                it.copy(draft = it.draft.copy(logoUrl = null), logoBytes = null)
            }
            is ReceiptBrandingAction.SetLogoPlacement -> updateState {
                it.copy(draft = it.draft.withPlacement(action.placement, action.enabled))
            }
            is ReceiptBrandingAction.SetAccent -> updateState {
                // Ignore anything that isn't a valid hex colour.
                if (isHexColor(action.hex)) {
                    // Stored in upper case, so the same colour typed in either case yields the
                    // same draft value.
                    it.copy(draft = it.draft.copy(accentColorHex = action.hex.uppercase()))
                } else {
                    // Returning the state unchanged keeps the last valid colour in the draft while
                    // partial or invalid input is typed.
                    it
                }
            }
            is ReceiptBrandingAction.SetFooter -> updateState {
                it.copy(draft = it.draft.copy(footerNote = action.text))
            }
            is ReceiptBrandingAction.Save -> save(action.userId)
            ReceiptBrandingAction.Upgrade -> updateState {
                it.copy(event = ReceiptBrandingEvent.OpenUpgrade)
            }
            ReceiptBrandingAction.DiscardChanges -> discard()
            // The UI must send this after handling an event, otherwise the event stays in state
            // and an identical new one would not change it.
            ReceiptBrandingAction.ConsumeEvent -> updateState { it.copy(event = null) }
        }
    }

    /**
     * Starts observing the saved branding of the given business. It is a
     * no-op while the same business is already being observed.
     */
    private fun load(businessId: String) {
        // A finished or cancelled job falls through and restarts the collection, even for the same
        // business.
        if (state.value.businessId == businessId && observeJob?.isActive == true) {
            return
        }
        observeJob?.cancel()
        // Set before the collection starts so upload, save and discard work before the first row
        // arrives.
        updateState { it.copy(businessId = businessId) }
        observeJob = screenModelScope.launch {
            // On first open there is no saved row yet, so the draft starts
            // from the device receipt defaults.
            val deviceDefaults = preferenceManager.readReceiptSettings().first()
            brandingLocal.observeBranding(businessId).collect { stored ->
                val branding = stored ?: ReceiptBrandingDomain(
                    businessId = businessId,
                    accentColorHex = deviceDefaults.accentColorHex,
                    footerNote = deviceDefaults.footerNote,
                )
                // Fetch the logo bytes for the saved URL on every emission.
                val logoBytes = branding.logoUrl?.let { logoCache.bytesFor(businessId, it) }
                updateState {
                    // Do not overwrite an in-progress draft; only refresh the
                    // saved baseline. Otherwise fill the draft too.
                    if (it.hasChanges) {
                        it.copy(saved = branding)
                    } else {
                        it.copy(saved = branding, draft = branding, logoBytes = logoBytes)
                    }
                }
            }
        }
    }

    private fun discard() {
        val current = state.value
        val businessId = current.businessId ?: return
        screenModelScope.launch {
            // The bytes come from the baseline captured when discard was called, while the draft
            // takes whatever baseline is current when the update runs.
            val bytes = current.saved.logoUrl?.let { logoCache.bytesFor(businessId, it) }
            updateState { it.copy(draft = it.saved, logoBytes = bytes) }
        }
    }

    private fun uploadLogo(bytes: ByteArray) {
        val businessId = state.value.businessId ?: return
        // Checked before the file itself, so a locked editor opens the upgrade prompt for any
        // picked file.
        if (state.value.isLocked) {
            updateState { it.copy(event = ReceiptBrandingEvent.OpenUpgrade) }
            return
        }
        if (!isSupportedLogoImage(bytes)) {
            updateState {
                it.copy(
                    event = ReceiptBrandingEvent.ShowSnackbar(
                        "Choose a PNG or JPG image for your logo",
                    ),
                )
            }
            return
        }
        // A 2,097,152-byte file passes; one more byte is rejected.
        if (bytes.size > 2 * 1024 * 1024) {
            updateState {
                it.copy(
                    event = ReceiptBrandingEvent.ShowSnackbar(
                        "That logo is over 2 MB. Choose a smaller image",
                    ),
                )
            }
            return
        }
        updateState { it.copy(isUploadingLogo = true) }
        screenModelScope.launch {
            when (val result = brandingRemote.uploadLogo(businessId, bytes)) {
                is DataResult.Error -> updateState {
                    it.copy(
                        isUploadingLogo = false,
                        event = ReceiptBrandingEvent.ShowSnackbar(
                            "Couldn't upload the logo. Check your internet connection and try again",
                        ),
                    )
                }
                is DataResult.Success -> {
                    // Hands the returned URL and the picked bytes to the cache before the draft
                    // points at that URL.
                    logoCache.remember(businessId, result.data, bytes)
                    // The baseline is untouched, so hasChanges turns true and the new logo is used
                    // only after Save.
                    updateState {
                        it.copy(
                            draft = it.draft.copy(logoUrl = result.data),
                            logoBytes = bytes,
                            isUploadingLogo = false,
                            event = ReceiptBrandingEvent.ShowSnackbar(
                                "Logo uploaded. Save to use it on every till",
                            ),
                        )
                    }
                }
            }
        }
    }

    private fun save(userId: String) {
        val current = state.value
        val businessId = current.businessId ?: return
        val draft = current.draft
        // For example a footer of "  Thanks!  " is saved as "Thanks!", and a blank user id such as
        // "  " leaves updatedBy null.
        val branding = draft.copy(
            businessId = businessId,
            footerNote = draft.footerNote.trim(),
            updatedBy = userId.takeIf { it.isNotBlank() },
            updatedAt = OraClock.now(),
        )
        updateState { it.copy(isSaving = true) }
        screenModelScope.launch {
            // Only the local store is written here, with the row marked unsynced; the push
            // requested afterwards is what sends it on.
            when (val result = brandingLocal.saveBrandingUnsynced(branding)) {
                is DataResult.Error -> updateState {
                    it.copy(
                        isSaving = false,
                        event = ReceiptBrandingEvent.ShowSnackbar(
                            "Couldn't save receipt settings. ${friendlyErrorMessage(result.message)}",
                        ),
                    )
                }
                is DataResult.Success -> {
                    // Drop the cached device copy once the logo is removed.
                    if (branding.logoUrl == null) logoCache.forget(businessId)
                    backgroundSyncManager.requestPushNow("receipt branding changed")
                    // Setting both saved and draft to the written value makes hasChanges false at
                    // once.
                    updateState {
                        it.copy(
                            saved = branding,
                            draft = branding,
                            isSaving = false,
                            event = ReceiptBrandingEvent.ShowSnackbar(
                                "Receipt settings saved for every till",
                            ),
                        )
                    }
                }
            }
        }
    }

    /**
     * Sets or clears the logo placement toggle for one surface.
     */
    private fun ReceiptBrandingDomain.withPlacement(
        placement: LogoPlacement,
        enabled: Boolean,
    ): ReceiptBrandingDomain = when (placement) {
        // The when covers every LogoPlacement value, so adding one to the enum needs a branch here
        // to compile.
        LogoPlacement.RECEIPTS -> copy(logoOnReceipts = enabled)
        LogoPlacement.INVOICES -> copy(logoOnInvoices = enabled)
        LogoPlacement.EMAILS -> copy(logoOnEmails = enabled)
    }
}

