/*
 * Keeps an editable draft of one business's customer settings (order customer mode and the
 * spot-regulars flag) alongside the last stored row, and compares the two to know when there are
 * unsaved changes. Load starts collecting the stored row from the local repository. Edit actions
 * change only the draft. Save writes the draft locally as unsynced and then asks the background
 * sync to push it. A separate collector keeps the lock flag in step with the subscription status,
 * and one-shot events for snackbars and upgrade stay in state until ConsumeEvent clears them.
 */
package com.garmenix.project.ui.screens.storesettings.customers

import cafe.adriel.voyager.core.model.screenModelScope

import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.domain.models.supabase.CustomerSettingsDomain
import com.garmenix.project.domain.models.supabase.OrderCustomerMode
import com.garmenix.project.domain.repositories.SubscriptionRepository
import com.garmenix.project.domain.repositories.sqldelight.CustomerSettingsLocalRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.usecases.EntitlementUseCase
import com.garmenix.project.domain.usecases.GatedFeature
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.friendlyErrorMessage
import com.garmenix.project.ui.utils.BaseScreenModel

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Manages the customer settings: the order customer mode and the spot-regulars toggle.
 *  Settings are held per-business in the local store and pushed by the background sync.
 *  Both are gated by the Customers entitlement. */
class CustomerSettingsScreenModel(
    private val settingsLocal: CustomerSettingsLocalRepository,
    private val subscriptionRepository: SubscriptionRepository,
    private val backgroundSyncManager: BackgroundSyncManager,
) : BaseScreenModel<CustomerSettingsUiState, CustomerSettingsAction, CustomerSettingsEvent>() {

    /**
     * Set by load and read by save; until a business is loaded, save returns without doing
     * anything.
     */
    private var loadedBusinessId: String? = null
    /**
     * Collector of the current business's stored row; each load cancels it and replaces it, so
     * only one business is observed at a time.
     */
    private var observeJob: Job? = null

    init {
        // Keep the gate in sync with the live subscription status.
        screenModelScope.launch {
            // Each emitted status recomputes isLocked, so the flag can change at any time,
            // including while a draft is being edited.
            subscriptionRepository.observeStatus().collect { status ->
                val gated = !EntitlementUseCase.check(GatedFeature.Customers, status).isAllowed
                updateState { it.copy(isLocked = gated) }
            }
        }
    }

    override fun initState() = CustomerSettingsUiState()

    override fun onAction(action: CustomerSettingsAction) {
        when (action) {
            is CustomerSettingsAction.Load -> load(action.businessId)
            is CustomerSettingsAction.SetMode -> setMode(action.mode)
            is CustomerSettingsAction.SetSpotRegulars -> updateState {
                // Ignored while the customer mode is HIDE.
                if (it.mode == OrderCustomerMode.HIDE) it
                else it.copy(spotRegulars = action.enabled).withChanges()
            }
            is CustomerSettingsAction.Save -> save(action.userId)
            // Events stay in state until ConsumeEvent sets them to null, so the UI should dispatch
            // it after handling one.
            CustomerSettingsAction.Upgrade ->
                updateState { it.copy(event = CustomerSettingsEvent.OpenUpgrade) }
            // Resets the draft to the stored row; the saved row itself is left unchanged.
            CustomerSettingsAction.DiscardChanges ->
                updateState {
                    it.copy(
                        mode = it.saved.orderCustomerMode,
                        spotRegulars = it.saved.spotRegulars,
                        hasChanges = false,
                    )
                }
            CustomerSettingsAction.ConsumeEvent ->
                updateState { it.copy(event = null) }
        }
    }

    /** Recompute [CustomerSettingsUiState.hasChanges] against the saved row. */
    private fun CustomerSettingsUiState.withChanges() = copy(
        hasChanges = mode != saved.orderCustomerMode ||
            spotRegulars != saved.spotRegulars,
    )

    /**
     * For example, going from HIDE to another mode turns spotRegulars on, and going from one
     * non-HIDE mode to another keeps the current value.
     */
    private fun setMode(mode: OrderCustomerMode) {
        updateState {
            // Off for HIDE, on when leaving HIDE; else preserve the existing choice.
            val spot = when {
                mode == OrderCustomerMode.HIDE -> false
                it.mode == OrderCustomerMode.HIDE -> true
                else -> it.spotRegulars
            }
            it.copy(mode = mode, spotRegulars = spot).withChanges()
        }
    }

    private fun load(businessId: String) {
        // Skip if this business is already being observed.
        if (loadedBusinessId == businessId && observeJob?.isActive == true) return
        if (loadedBusinessId != businessId) {
            // A new business starts from a clean draft; its stored row replaces these defaults.
            val fresh = initState()
            updateState {
                it.copy(
                    saved = fresh.saved,
                    mode = fresh.mode,
                    spotRegulars = fresh.spotRegulars,
                    hasChanges = false,
                )
            }
        }
        loadedBusinessId = businessId
        observeJob?.cancel()
        observeJob = screenModelScope.launch {
            settingsLocal.observeSettings(businessId).collect { settings ->
                updateState {
                    // Don't clobber an in-progress edit; only refresh the displayed
                    // values while the draft is clean.
                    if (it.hasChanges) {
                        // The stored row is refreshed underneath the draft; if the new row matches
                        // the draft, hasChanges becomes false.
                        it.copy(saved = settings).withChanges()
                    } else {
                        it.copy(
                            saved = settings,
                            mode = settings.orderCustomerMode,
                            spotRegulars = settings.spotRegulars,
                        )
                    }
                }
            }
        }
    }

    private fun save(userId: String) {
        // Without a loaded business, nothing happens: isSaving is not set and no event is raised.
        val businessId = loadedBusinessId ?: return
        // The draft is copied before the coroutine starts, so edits made while saving are not
        // included in this write.
        val current = state.value
        val settings = CustomerSettingsDomain(
            businessId = businessId,
            orderCustomerMode = current.mode,
            spotRegulars = current.spotRegulars,
            updatedBy = userId.ifBlank { null },
            updatedAt = OraClock.now(),
        )
        // isSaving is cleared on both the success and error branches below.
        updateState { it.copy(isSaving = true) }
        screenModelScope.launch {
            when (val result = settingsLocal.saveSettingsUnsynced(settings)) {
                is DataResult.Success -> {
                    // A push is requested only after the local write succeeds; on error nothing is
                    // pushed.
                    backgroundSyncManager.requestPushNow(reason = "customer settings changed")
                    // withChanges compares the draft against the row just written, so edits made
                    // during the save keep hasChanges true.
                    updateState {
                        it.copy(
                            saved = settings,
                            isSaving = false,
                            event = CustomerSettingsEvent.ShowSnackbar(
                                "Customer settings saved for every till",
                            ),
                        ).withChanges()
                    }
                }
                is DataResult.Error -> updateState {
                    // On failure, the saved row and the draft stay as they were, so the unsaved
                    // changes remain and the user can save again.
                    it.copy(
                        isSaving = false,
                        event = CustomerSettingsEvent.ShowSnackbar(
                            "Couldn't save customer settings. " +
                                friendlyErrorMessage(result.message),
                        ),
                    )
                }
            }
        }
    }
}
