/*
 * Drives the raw material inventory screen. It turns UI actions into calls on the mutation use
 * case, keeps a live list of materials for one business through the observer, and stores the list
 * browser preferences as JSON in the preference repository. The single `event` slot in state
 * reports results such as snackbars, approval requests and bulk summaries, and the UI must clear
 * it with ConsumeEvent. Failed create, update and delete calls queue a rerun of the same call on
 * the retry manager. Saved browser preferences start loading at construction, so state holds
 * default preferences until that read completes.
 */
package com.garmenix.project.ui.screens.inventory.rawmaterial

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.Logger
import com.garmenix.project.data.RetryManager
import com.garmenix.project.domain.models.supabase.inventory.RawMaterialDomain
import com.garmenix.project.domain.models.supabase.inventory.UpdateType
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.friendlyErrorMessage
import com.garmenix.project.ui.screens.inventory.CategoryBulkQuantityChange
import com.garmenix.project.ui.screens.inventory.CategoryBulkQuantitySaveSummary
import com.garmenix.project.ui.utils.BaseScreenModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flowOf
import kotlinx.serialization.json.Json

class RawMaterialScreenModel(
    private val mutationUseCase: RawMaterialMutationUseCase,
    private val rawMaterialObserver: RawMaterialObserver,
    private val preferenceRepository: PreferenceRepository,
    private val retryManager: RetryManager
) : BaseScreenModel<RawMaterialUiState, RawMaterialAction, RawMaterialEvent>() {

    // ─── Browser preferences ─────────────────────────────────────────────────

    private val browserPrefsJson = Json {
        // Unknown keys in the stored JSON are ignored so that decoding still works. Defaults are
        // encoded so the saved string always holds every field.
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    /**
     * Set together with the field below by fetchRawMaterials, so a repeated fetch for the same
     * business does not start a second observation.
     */
    private var rawMaterialObservationJob: Job? = null
    private var observedRawMaterialsBusinessId: String? = null

    /**
     * The read is launched rather than awaited, so the first state shows default preferences.
     */
    init {
        loadBrowserPreferences()
    }

    override fun initState() = RawMaterialUiState()

    // ─── Dispatch ────────────────────────────────────────────────────────────

    override fun onAction(action: RawMaterialAction) {
        // A null updateType becomes QUANTITY_UPDATED, which is the only type for which a decrease
        // can require approval.
        when (action) {
            is RawMaterialAction.FetchRawMaterials ->
                fetchRawMaterials(action.businessId)

            is RawMaterialAction.CreateRawMaterial ->
                createRawMaterial(action.rawMaterial, action.businessId)

            is RawMaterialAction.UpdateRawMaterial ->
                updateRawMaterial(
                    action.rawMaterial,
                    action.updateType ?: UpdateType.QUANTITY_UPDATED,
                    action.reason,
                    action.requireApprovalForNegativeAdjustment
                )

            is RawMaterialAction.DeleteRawMaterial ->
                deleteRawMaterial(action.rawMaterialId, action.businessId)

            is RawMaterialAction.UpdateBrowserPreferences ->
                updateBrowserPreferences(
                    stockFilter = action.stockFilter,
                    categoryId = action.categoryId,
                    sortOption = action.sortOption,
                    collapsedGroupIds = action.collapsedGroupIds
                )

            is RawMaterialAction.ApplyBulkQuantityChanges ->
                screenModelScope.launch {
                    // Runs in its own coroutine and ends with a BulkQuantitySaveCompleted event
                    // whether it succeeds or throws.
                    try {
                        val summary = applyBulkQuantityChanges(action.changes)
                        updateState { it.copy(event = RawMaterialEvent.BulkQuantitySaveCompleted(summary)) }
                    } catch (e: CancellationException) {
                        // Cancellation is rethrown so that closing the screen is not reported as a
                        // failed save.
                        throw e
                    } catch (e: Exception) {
                        // A failed summary is still a completion event, so the editor leaves its
                        // saving state and shows the error.
                        Logger.logError("[RawMaterialScreenModel] ${e.message}")
                        // Every requested change is counted as failed. For example, 3 changes give
                        // total 3, successful 0, failed 3 and one friendly message.
                        val failed = CategoryBulkQuantitySaveSummary(
                            totalChanges = action.changes.size,
                            successfulChanges = 0,
                            failedChanges = action.changes.size,
                            failureMessages = listOf(friendlyErrorMessage(e.message)),
                        )
                        updateState { it.copy(event = RawMaterialEvent.BulkQuantitySaveCompleted(failed)) }
                    }
                }

            // Clears only the error text and leaves any pending event in place.
            RawMaterialAction.DismissError ->
                updateState { it.copy(error = null) }

            // There is one event slot, so a new event overwrites one the UI has not consumed yet.
            RawMaterialAction.ConsumeEvent ->
                updateState { it.copy(event = null) }
        }
    }

    // Falls back to the signed-in user when no operator is active
    private suspend fun getActiveOperatorId(): String =
        preferenceRepository.readActiveOperatorId().first().orEmpty().ifBlank {
            // Reads the first emitted value of each preference. A null or blank operator id falls
            // back to the user id, and if both are missing the result is an empty string.
            preferenceRepository.readUserId().first().orEmpty()
        }

    // ─── UI helpers ──────────────────────────────────────────────────────────

    fun setLoading(isLoading: Boolean) {
        // Starting or stopping a load also clears any earlier error.
        updateState {
            it.copy(isLoading = isLoading, error = null)
        }
    }

    private fun handleError(message: String?) {
        Logger.logError("[RawMaterialScreenModel] $message")
        val friendly = friendlyErrorMessage(message)
        // The same friendly text goes to both the persistent error field and a one-off snackbar
        // event.
        updateState { it.copy(isLoading = false, error = friendly, event = RawMaterialEvent.ShowSnackbar(friendly)) }
    }

    /**
     * Starting a save resets dismissAfterSave to false so the flag from an earlier save cannot
     * close the new form. Ending a save keeps the current value.
     */
    private fun setSaving(isSaving: Boolean) {
        updateState {
            it.copy(
                isSaving = isSaving,
                dismissAfterSave = if (isSaving) false else it.dismissAfterSave,
                error = null
            )
        }
    }

    private fun finishSaving() {
        // Tells the UI the save finished and the editor may close.
        updateState { it.copy(isSaving = false, dismissAfterSave = true) }
    }

    private fun handleSaveError(message: String?) {
        Logger.logError("[RawMaterialScreenModel] $message")
        val friendly = friendlyErrorMessage(message)
        // dismissAfterSave stays false here because setSaving(true) reset it, so the form stays
        // open on failure.
        updateState { it.copy(isSaving = false, error = friendly, event = RawMaterialEvent.ShowSnackbar(friendly)) }
    }

    private fun emitSnackbar(message: String) {
        updateState { it.copy(event = RawMaterialEvent.ShowSnackbar(message)) }
    }

    // ─── Browser preferences ─────────────────────────────────────────────────

    private fun loadBrowserPreferences() {
        screenModelScope.launch {
            // A missing or blank value and a value that fails to decode both give default
            // preferences.
            val json = preferenceRepository.readRawMaterialBrowserPreferences().firstOrNull().orEmpty()
            val prefs = if (json.isBlank()) {
                RawMaterialBrowserPreferences()
            } else {
                try {
                    browserPrefsJson.decodeFromString<RawMaterialBrowserPreferences>(json)
                } catch (_: Exception) {
                    RawMaterialBrowserPreferences()
                }
            }
            updateState { it.copy(browserPreferences = prefs) }
        }
    }

    private fun updateBrowserPreferences(
        stockFilter: String?,
        categoryId: String?,
        sortOption: String?,
        collapsedGroupIds: List<String>?
    ) {
        // A null argument keeps the current value, so callers pass only what changed. For example,
        // sortOption "name" with the rest null changes only the sort. An empty collapsedGroupIds
        // list is not null, so it clears the collapsed groups.
        val current = state.value.browserPreferences
        val newPrefs = current.copy(
            stockFilter = stockFilter ?: current.stockFilter,
            categoryId = categoryId ?: current.categoryId,
            sortOption = sortOption ?: current.sortOption,
            collapsedGroupIds = collapsedGroupIds ?: current.collapsedGroupIds
        )
        updateState { it.copy(browserPreferences = newPrefs) }
        // State is updated first so the UI reacts at once, and writing to storage happens in the
        // background.
        screenModelScope.launch {
            preferenceRepository.saveRawMaterialBrowserPreferences(
                browserPrefsJson.encodeToString(newPrefs)
            )
        }
    }

    // ─── Create ──────────────────────────────────────────────────────────────

    fun createRawMaterial(rawMaterial: RawMaterialDomain, businessId: String) {
        screenModelScope.launch {
            // Runs a local write first and a remote sync second.
            setSaving(true)
            Logger.log("RawMaterialScreenModel: createRawMaterial: ${rawMaterial.name} [id=${rawMaterial.id}]", "RawMaterialScreenModel")

            try {
                val operatorId = getActiveOperatorId()
                when (val localResult = mutationUseCase.createLocal(rawMaterial, operatorId)) {
                    is DataResult.Success -> {
                        // The locally created item is shown before the sync, and the observation
                        // starts if it is not already running for this business.
                        updateState { it.copy(rawMaterialObserved = rawMaterial) }
                        fetchRawMaterials(businessId)
                        emitSnackbar("\"${rawMaterial.name}\" created successfully")
                        // A successful sync replaces the observed item with the returned data. A
                        // sync error is ignored, so the local copy stays and the save still
                        // finishes.
                        when (val remoteResult = mutationUseCase.syncCreatedToRemote(rawMaterial, businessId)) {
                            is DataResult.Success -> {
                                updateState { it.copy(rawMaterialObserved = remoteResult.data) }
                            }
                            is DataResult.Error -> {}
                        }
                        // Reached only after the remote attempt, so the editor stays in its saving
                        // state until the sync returns.
                        finishSaving()
                    }
                    is DataResult.Error -> {
                        // The queued retry reruns the whole create, starting again with the local
                        // write.
                        retryManager.enqueue { createRawMaterial(rawMaterial, businessId) }
                        handleSaveError(localResult.message)
                    }
                }
            } catch (e: Exception) {
                retryManager.enqueue { createRawMaterial(rawMaterial, businessId) }
                handleSaveError(e.message)
            }
        }
    }

    // ─── Fetch ───────────────────────────────────────────────────────────────

    private fun fetchRawMaterials(businessId: String) {
        // The fetch is skipped only when the job is still active and watches the same business.
        // Any other case cancels the old job and starts a new one.
        if (rawMaterialObservationJob?.isActive == true && observedRawMaterialsBusinessId == businessId) {
            Logger.log(
                "RawMaterialScreenModel: fetchRawMaterials skipped — already observing [businessId=$businessId]",
                "RawMaterialScreenModel"
            )
            return
        }

        rawMaterialObservationJob?.cancel()
        // The business id is recorded before launching, so a second call that comes before
        // collection starts is already skipped.
        observedRawMaterialsBusinessId = businessId
        rawMaterialObservationJob = screenModelScope.launch {
            setLoading(true)
            try {
                // Each emitted list is wrapped in a one-value flow. Other methods read the current
                // snapshot with firstOrNull.
                rawMaterialObserver.observe(screenModelScope, businessId).collect { rawMaterials ->
                    updateState { it.copy(isLoading = false, rawMaterialsList = flowOf(rawMaterials)) }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Clearing the id makes sure the next fetch for this business starts a fresh
                // observation.
                observedRawMaterialsBusinessId = null
                handleError("Failed to load raw materials:${e.message}")
            }
        }
    }

    // ─── Update ──────────────────────────────────────────────────────────────

    private fun requiresApproval(
        rawMaterial: RawMaterialDomain,
        updateType: UpdateType,
        reason: String?,
        previousQuantity: Int?,
        requireApprovalForNegativeAdjustment: Boolean
    ): Boolean =
        requireApprovalForNegativeAdjustment &&
            updateType == UpdateType.QUANTITY_UPDATED &&
            previousQuantity != null &&
            rawMaterial.quantity.toInt() < previousQuantity &&
            !reason.isNullOrBlank()

    /**
     * Approval applies only when the flag is set, the type is QUANTITY_UPDATED, a previous
     * quantity is known, the new quantity is lower after toInt, and the reason is not blank. For
     * example, 10 to 7 with reason "damaged" asks for approval, while the same change with a blank
     * reason is saved directly.
     */
    fun updateRawMaterial(
        rawMaterial: RawMaterialDomain,
        updateType: UpdateType,
        reason: String?,
        requireApprovalForNegativeAdjustment: Boolean
    ) {
        screenModelScope.launch {
            setLoading(true)
            try {
                // The previous copy comes from the current list snapshot, or from the last
                // observed item when its id matches. If neither is found, previousQuantity is null
                // and approval is never required.
                val previousRawMaterial = state.value.rawMaterialsList.firstOrNull()?.find { it.id == rawMaterial.id }
                    ?: state.value.rawMaterialObserved?.takeIf { it.id == rawMaterial.id }
                val previousQuantity = previousRawMaterial?.quantity?.toInt()

                // Nothing is saved on this path. The UI receives both quantities and the reason so
                // it can request approval.
                if (requiresApproval(rawMaterial, updateType, reason, previousQuantity, requireApprovalForNegativeAdjustment)) {
                    setLoading(false)
                    updateState {
                        it.copy(
                            event = RawMaterialEvent.RequiresApproval(
                                rawMaterial.id,
                                rawMaterial.name,
                                rawMaterial.businessId,
                                previousQuantity ?: 0,
                                rawMaterial.quantity.toInt(),
                                reason.orEmpty()
                            )
                        )
                    }
                    return@launch
                }

                // previousQuantity is passed along so the use case can work out the quantity
                // change.
                val operatorId = getActiveOperatorId()
                when (
                    val outcome = mutationUseCase.update(
                        rawMaterial, previousQuantity, operatorId, updateType, reason.orEmpty()
                    )
                ) {
                    is RawMaterialUpdateOutcome.Success -> {
                        setLoading(false)
                        fetchRawMaterials(rawMaterial.businessId)
                        // No snackbar is shown when the outcome reports a zero quantity change.
                        if (outcome.quantityChange != 0) {
                            emitSnackbar("Raw material \"${rawMaterial.name}\" updated successfully")
                        }
                    }
                    // Saved offline, so there is no refresh and no retry here.
                    RawMaterialUpdateOutcome.SavedOffline -> {
                        setLoading(false)
                        emitSnackbar("\"${rawMaterial.name}\" saved offline — will sync when reconnected")
                    }
                    is RawMaterialUpdateOutcome.Error -> {
                        // The retry reruns the full update, including the approval check against
                        // whatever list is current at that time.
                        retryManager.enqueue {
                            updateRawMaterial(
                                rawMaterial, updateType, reason, requireApprovalForNegativeAdjustment
                            )
                        }
                        handleError(outcome.message)
                    }
                }
            } catch (e: Exception) {
                retryManager.enqueue {
                    updateRawMaterial(
                        rawMaterial, updateType, reason, requireApprovalForNegativeAdjustment
                    )
                }
                handleError(e.message)
            }
        }
    }

    // ─── Delete ──────────────────────────────────────────────────────────────

    fun deleteRawMaterial(rawMaterialId: String, businessId: String) {
        screenModelScope.launch {
            setLoading(true)
            try {
                // Success only clears loading and shows a snackbar. No fetch is triggered here.
                when (val result = mutationUseCase.delete(rawMaterialId, businessId)) {
                    is DataResult.Success -> {
                        setLoading(false)
                        emitSnackbar("Raw material deleted successfully")
                    }
                    is DataResult.Error -> {
                        retryManager.enqueue { deleteRawMaterial(rawMaterialId, businessId) }
                        handleError(result.message)
                    }
                }
            } catch (e: Exception) {
                retryManager.enqueue { deleteRawMaterial(rawMaterialId, businessId) }
                handleError(e.message)
            }
        }
    }

    /**
     * Called from the ApplyBulkQuantityChanges branch, which turns its result or exception into
     * the completion event.
     */
    private suspend fun applyBulkQuantityChanges(
        changes: List<CategoryBulkQuantityChange>
    ): CategoryBulkQuantitySaveSummary {
        // Starting the load also clears any error currently shown.
        setLoading(true)
        try {
            val operatorId = getActiveOperatorId()
            // If no list has been loaded yet, the use case receives an empty list.
            val currentList = state.value.rawMaterialsList.firstOrNull() ?: emptyList()

            val outcome = mutationUseCase.applyBulkQuantityChanges(changes, currentList, operatorId)
            // A null updatedMaterials leaves the current list as it is.
            outcome.updatedMaterials?.let { updated ->
                updateState { it.copy(rawMaterialsList = flowOf(updated)) }
            }
            return outcome.summary
        } finally {
            // Loading is cleared even when the use case throws, before the caller builds the
            // failure summary.
            setLoading(false)
        }
    }
}
