/*
 * Holds the state for the store settings screen: the business return policy draft, the product
 * picker with its search, and the per-device product quick look preference. Calling load starts a
 * collector on the business's policy snapshots that refreshes the saved policy and products.
 * Return and rule edits change only the draft and recompute hasReturnChanges against the saved
 * policy. Saving writes the draft to the local repository and then requests a background push.
 * Messages reach the UI through a one-shot event in state, which the UI clears with ConsumeEvent.
 */
package com.garmenix.project.ui.screens.storesettings

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.domain.models.ReturnPolicyDomain
import com.garmenix.project.domain.models.ReturnPolicyMode
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.domain.repositories.sqldelight.ReturnPolicyLocalRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.usecases.ReturnPolicyDataUseCase
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.friendlyErrorMessage
import com.garmenix.project.ui.screens.storesettings.utils.defaultApprovalLimits
import com.garmenix.project.ui.screens.storesettings.utils.filterProductsByName
import com.garmenix.project.ui.screens.storesettings.utils.hasSameRulesAs
import com.garmenix.project.ui.screens.storesettings.utils.returnPolicySavedMessage
import com.garmenix.project.ui.screens.storesettings.utils.withRulesFrom
import com.garmenix.project.ui.utils.BaseScreenModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

// Loads and saves the business return rules. Saving writes the local repository and then
// asks background sync to push the change.
class StoreSettingsScreenModel(
    private val returnPolicyData: ReturnPolicyDataUseCase,
    private val returnPolicyLocal: ReturnPolicyLocalRepository,
    private val preferenceRepository: PreferenceRepository,
    private val backgroundSyncManager: BackgroundSyncManager,
) : BaseScreenModel<StoreSettingsUiState, StoreSettingsAction, StoreSettingsEvent>() {

    /**
     * Holds the collector started by load for the current business; it is cancelled when a
     * different business loads and in onDispose.
     */
    private var policyJob: Job? = null

    init {
        // This collector lives for the whole model and is the only place isQuickLookEnabled is
        // written, so the toggle shown on screen follows the stored preference rather than the
        // last request.
        screenModelScope.launch {
            preferenceRepository.readProductQuickLookEnabled().collect { enabled ->
                updateState { it.copy(isQuickLookEnabled = enabled) }
            }
        }
    }

    override fun initState() = StoreSettingsUiState()

    /**
     * Return and rule edits go through editReturns or editRules so the unsaved-changes flag is
     * recomputed; search, section, and quick look actions bypass it.
     */
    override fun onAction(action: StoreSettingsAction) {
        when (action) {
            is StoreSettingsAction.Load -> {
                // The business type is stored even when load returns early for an already-loaded
                // business.
                updateState { it.copy(businessType = action.businessType) }
                load(action.businessId)
            }
            is StoreSettingsAction.SelectSection -> updateState {
                it.copy(selectedSection = action.section)
            }
            // Restores the draft from savedPolicy, which is the same source the load collector
            // uses when nothing is pending, so the next snapshot overwrites the draft again.
            StoreSettingsAction.DiscardReturnChanges -> updateState { current ->
                current.copy(
                    returnMode = current.savedPolicy.mode,
                    returnProductIds = current.savedPolicy.productIds,
                    rulesDraft = current.savedPolicy,
                    hasReturnChanges = false,
                )
            }

            is StoreSettingsAction.SetReturnMode -> editReturns { it.copy(returnMode = action.mode) }
            is StoreSettingsAction.ToggleReturnProduct -> editReturns { current ->
                val next = if (action.productId in current.returnProductIds) {
                    current.returnProductIds - action.productId
                } else {
                    current.returnProductIds + action.productId
                }
                current.copy(returnProductIds = next)
            }
            // Adds only the products that pass the current search to the selection and leaves
            // hidden products alone, for example {a} with b and c shown gives {a, b, c}.
            StoreSettingsAction.SelectAllShownProducts -> editReturns { current ->
                current.copy(
                    returnProductIds =
                        current.returnProductIds + current.visibleProducts.map { it.id },
                )
            }
            // Empties the selection; saving in Selected mode afterwards is rejected until a
            // product is picked.
            StoreSettingsAction.ClearReturnProducts ->
                editReturns { it.copy(returnProductIds = emptySet()) }
            is StoreSettingsAction.SearchProducts -> updateState {
                it.copy(
                    productQuery = action.query,
                    visibleProducts = filterProductsByName(it.products, action.query),
                )
            }
            is StoreSettingsAction.SaveReturnPolicy -> saveReturnPolicy(action.userId)

            is StoreSettingsAction.SetReturnWindowDays ->
                editRules { it.copy(returnWindowDays = action.days?.coerceIn(1, 365)) }
            is StoreSettingsAction.SetExchangeMode ->
                editRules { it.copy(exchangeMode = action.mode) }
            is StoreSettingsAction.SetLeftoverMode ->
                editRules { it.copy(leftoverMode = action.mode) }
            is StoreSettingsAction.SetCreditHolder ->
                editRules { it.copy(creditHolder = action.holder) }
            is StoreSettingsAction.SetCreditNeedsConnection ->
                editRules { it.copy(creditNeedsConnection = action.needed) }
            is StoreSettingsAction.SetApprovalMode -> editRules {
                // A newly chosen approval mode starts from its default limits.
                it.copy(approvalMode = action.mode, approvalLimits = defaultApprovalLimits(action.mode))
            }
            is StoreSettingsAction.SetApprovalLimit -> editRules {
                // Limits are keyed by role name, and the new limit replaces any entry for that
                // role; a negative value such as -5.0 is stored as 0.0.
                it.copy(approvalLimits = it.approvalLimits + (action.role.name to action.limit.coerceAtLeast(0.0)))
            }
            is StoreSettingsAction.SetManagersCanApprove ->
                editRules { it.copy(managersCanApprove = action.allowed) }
            is StoreSettingsAction.SetQuickLookEnabled -> setQuickLookEnabled(action.enabled)
            is StoreSettingsAction.ShowQuickLookInfo -> updateState {
                it.copy(showQuickLookInfo = action.show)
            }

            // Clearing the event after the UI shows it stops the same snackbar from appearing
            // again.
            StoreSettingsAction.ConsumeEvent -> updateState { it.copy(event = null) }
        }
    }

    private fun load(businessId: String) {
        // Re-entry for the same business while its collector is active is ignored; a
        // different business replaces the previous collector.
        if (state.value.businessId == businessId && policyJob?.isActive == true) return
        policyJob?.cancel()
        // Resetting the flag here means edits for a previous business are dropped and the first
        // snapshot fills the draft.
        updateState { it.copy(businessId = businessId, isLoading = true, hasReturnChanges = false) }
        policyJob = screenModelScope.launch {
            // Unsaved return edits are kept; the saved policy and products always follow
            // the latest snapshot.
            returnPolicyData.observe(businessId).collect { snapshot ->
                updateState { state ->
                    state.copy(
                        returnMode = if (state.hasReturnChanges) state.returnMode else snapshot.policy.mode,
                        returnProductIds = if (state.hasReturnChanges) {
                            state.returnProductIds
                        } else {
                            snapshot.policy.productIds
                        },
                        savedPolicy = snapshot.policy,
                        rulesDraft = if (state.hasReturnChanges) state.rulesDraft else snapshot.policy,
                        products = snapshot.products,
                        // Re-apply the active search to the fresh products.
                        visibleProducts = filterProductsByName(
                            snapshot.products,
                            state.productQuery,
                        ),
                        isLoading = false,
                    )
                }
            }
        }
    }

    /**
     * Counts as changed when the mode differs from the saved one, when Selected mode has a
     * different product set, or when any rule differs. A product set that differs outside Selected
     * mode does not count, because save keeps the saved set in that case. Toggling a product off
     * and back on returns the set to the saved one and clears the flag.
     */
    private fun editReturns(change: (StoreSettingsUiState) -> StoreSettingsUiState) {
        updateState { state ->
            val updated = change(state)
            updated.copy(
                hasReturnChanges =
                    updated.returnMode != state.savedPolicy.mode ||
                        (
                            updated.returnMode == ReturnPolicyMode.SELECTED &&
                                updated.returnProductIds != state.savedPolicy.productIds
                            ) ||
                        !updated.rulesDraft.hasSameRulesAs(state.savedPolicy),
            )
        }
    }

    /**
     * Applies a change to the rules draft. Rule edits are tracked like other return edits
     * and are stored only by the explicit save action.
     */
    private fun editRules(change: (ReturnPolicyDomain) -> ReturnPolicyDomain) =
        editReturns { it.copy(rulesDraft = change(it.rulesDraft)) }

    private fun saveReturnPolicy(userId: String) {
        val snapshot = state.value
        // Without a loaded business, saving does nothing.
        val businessId = snapshot.businessId ?: return
        // Blocks a second save while one is still running, because isSavingReturns is set before
        // the coroutine starts.
        if (snapshot.isSavingReturns) return
        // Reject contradictory selected-mode state before it reaches the repository.
        if (snapshot.returnMode == ReturnPolicyMode.SELECTED && snapshot.returnProductIds.isEmpty()) {
            updateState {
                it.copy(
                    event = StoreSettingsEvent.ShowSnackbar(
                        "Pick at least one product that can be returned",
                    ),
                )
            }
            return
        }
        // Start from the saved policy and take the rules from the draft.
        val policy = snapshot.savedPolicy.withRulesFrom(snapshot.rulesDraft).copy(
            businessId = businessId,
            mode = snapshot.returnMode,
            // Leaving Selected keeps the last choice rather than deleting a user's work.
            productIds = if (snapshot.returnMode == ReturnPolicyMode.SELECTED) {
                snapshot.returnProductIds
            } else {
                snapshot.savedPolicy.productIds
            },
            updatedBy = userId.ifBlank { null },
            updatedAt = OraClock.now(),
        )
        // This flag is set synchronously so a quick second tap hits the guard above.
        updateState { it.copy(isSavingReturns = true) }
        screenModelScope.launch {
            // The policy is written locally first; the background push is requested only after
            // this succeeds.
            when (val result = returnPolicyLocal.savePolicyUnsynced(policy)) {
                is DataResult.Success -> {
                    updateState {
                        // The comparison uses the state captured when the save began, because
                        // savedPolicy may not reflect the write until the collector delivers a new
                        // snapshot.
                        it.copy(
                            // Edits made while the save ran keep the flag set.
                            hasReturnChanges = it.hasReturnChanges && (
                                it.returnMode != snapshot.returnMode ||
                                    it.returnProductIds != snapshot.returnProductIds ||
                                    !it.rulesDraft.hasSameRulesAs(snapshot.rulesDraft)
                                ),
                            isSavingReturns = false,
                            event = StoreSettingsEvent.ShowSnackbar(returnPolicySavedMessage(policy)),
                        )
                    }
                    // The push is requested after the state update, so the success message is
                    // already in state even if the request fails.
                    backgroundSyncManager.requestPushNow("return-policy")
                }
                is DataResult.Error -> updateState {
                    // On failure the draft and hasReturnChanges are left unchanged, so the user
                    // can save again.
                    it.copy(
                        isSavingReturns = false,
                        event = StoreSettingsEvent.ShowSnackbar(
                            "Couldn't save return settings. ${friendlyErrorMessage(result.message)}",
                        ),
                    )
                }
            }
        }
    }

    /**
     * Saves the device quick look preference and reports the outcome.
     */
    private fun setQuickLookEnabled(enabled: Boolean) {
        screenModelScope.launch {
            // The result only chooses the message; the stored value reaches state through the
            // collector started in init.
            val saved = preferenceRepository.saveProductQuickLookEnabled(enabled)
            updateState {
                it.copy(
                    showQuickLookInfo = false,
                    event = StoreSettingsEvent.ShowSnackbar(
                        when {
                            // A failed save shows the retry message whatever value was requested.
                            !saved -> "Couldn't change product quick look. Try again."
                            enabled -> "Product quick look is on for this device."
                            else -> "Product quick look is off for this device."
                        },
                    ),
                )
            }
        }
    }

    override fun onDispose() {
        // The policy collector is cancelled here before the base class disposes.
        policyJob?.cancel()
        super.onDispose()
    }
}
