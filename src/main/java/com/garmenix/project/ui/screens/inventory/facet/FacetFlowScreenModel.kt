/*
 * Holds the UI state for facet flows and their category trees and changes it in response to
 * actions routed through onAction. Most mutations follow the same order: normalise and validate
 * the name against the current state, write through mutationUseCase locally, patch the state in
 * place, emit a snackbar, then sync to the server when networkMonitor reports a connection;
 * failures enqueue a closure on retryManager and surface a friendly error. Flows for one business
 * are observed through a single cancellable job, while categories are loaded local-first with a
 * remote fallback and a per-flow in-flight guard. The mutable fields remember the last selected
 * flow and hierarchy so a fresh flow list can restore the selection. applyFlowCategoriesUpdate is
 * the shared step that swaps one flow's tree and re-derives the flattened list, hierarchy and
 * selected category.
 */
package com.garmenix.project.ui.screens.inventory.facet

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.RetryManager
import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import com.garmenix.project.domain.models.supabase.FacetType
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.usecases.CategoryUseCase
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.friendlyErrorMessage
import com.garmenix.project.ui.utils.BaseScreenModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Local-first edits of facet flows: each change is written to local storage, then reflected in UI
 * state, then pushed to the server if online. A failed local write is queued on retryManager
 * together with its sync.
 */
// ========================================
// SCREEN MODEL
// ========================================
/**
 * ScreenModel for Facet Flow management with optimistic updates and offline support.
 *
 * Category deletion follows the pattern:
 * 1. Optimistic local update (instant UI feedback)
 * 2. Network sync (if online)
 * 3. Retry on failure
 */
class FacetFlowScreenModel(
    private val mutationUseCase: FacetFlowMutationUseCase,
    private val facetFlowObserver: FacetFlowObserver,
    private val categoryFetcher: FacetFlowCategoryFetcher,
    private val categoryUseCase: CategoryUseCase,
    private val retryManager: RetryManager,
    private val networkMonitor: NetworkMonitor,
    private val backgroundSyncManager: BackgroundSyncManager
) : BaseScreenModel<FacetFlowUiState, FacetFlowAction, FacetFlowEvent>() {
    /**
     * Set by selectFlow; applyFetchedFlows prefers the flow with this id when picking a default,
     * so a re-emitted list keeps the user's flow selected.
     */
    private var lastUsedFlowId: String? = null

    /**
     * Only overwritten with non-empty lists (see onHierarchyChanged), so clearing the visible
     * hierarchy does not forget it; withFetchedFlows reads it back when the same flow becomes the
     * default again.
     */
    private var lastUsedCategoryHierarchy: List<FacetFlowCategoryDomain> = emptyList()

    /**
     * The one live flow observation; fetchFacetFlows cancels it before starting another, so at
     * most one business is observed at a time through this field.
     */
    private var facetFlowObservationJob: Job? = null

    /**
     * Business id of the running observation. It is cleared when that observation fails, so the
     * next fetch for the same business starts a new one instead of returning early.
     */
    private var observedFacetFlowsBusinessId: String? = null

    override fun initState(): FacetFlowUiState = FacetFlowUiState()

    /**
     * Most handlers launch their own coroutine on screenModelScope, so this returns immediately
     * and several operations can be in flight together.
     */
    override fun onAction(action: FacetFlowAction) {
        when (action) {
            is FacetFlowAction.FetchFacetFlows -> fetchFacetFlows(action.businessId)
            is FacetFlowAction.CreateFacetFlow -> createFacetFlow(action.flow)
            is FacetFlowAction.UpdateFacetFlow -> updateFacetFlow(action.flow)
            is FacetFlowAction.DeleteFacetFlow -> deleteFacetFlow(action.flowId, action.businessId)
            is FacetFlowAction.SelectFlow -> selectFlow(action.flow)
            // Only the selection-related fields are reset; facetFlows and allFacetFlowCategories
            // stay loaded.
            FacetFlowAction.ClearFlow -> updateState { it.clearSelection() }
            is FacetFlowAction.OnHierarchyChanged -> onHierarchyChanged(action.categoryHierarchy)
            is FacetFlowAction.FetchFlowCategories -> fetchFlowCategories(action.flowId, action.businessId)
            is FacetFlowAction.CreateCategory -> createCategory(action.category, action.businessId)
            is FacetFlowAction.CreateTopLevelCategory -> createTopLevelCategory(action.category, action.businessId)
            is FacetFlowAction.UpdateCategory -> updateCategory(action.category, action.businessId)
            is FacetFlowAction.DeleteCategory -> deleteCategory(
                categoryId = action.categoryId,
                flowId = action.flowId,
                businessId = action.businessId,
                deleteChildren = action.deleteChildren
            )
            FacetFlowAction.DismissError -> updateState { it.clearFriendlyMessage() }
            FacetFlowAction.ConsumeEvent -> updateState { it.clearEvent() }
        }
    }

    /**
     * Resolved through categoryUseCase against the flattened categories and flows of the current
     * state snapshot, so the name reflects the state at the moment of the call.
     */
    private fun getCategoryDisplayName(categoryId: String): String? {
        val currentState = state.value
        return categoryUseCase.getCategoryDisplayName(
            categoryId,
            currentState.allFacetFlowCategories,
            currentState.facetFlows
        )
    }

    /**
     * withLoading also clears error, so starting any operation hides the previous error message.
     */
    internal fun setLoading(isLoading: Boolean) {
        updateState { it.withLoading(isLoading) }
    }

    /**
     * withError turns loading off and also raises a ShowSnackbar event with the same text, so one
     * call both stops the spinner and reports the failure.
     */
    private fun handleError(message: String?) {
        val friendlyMessage = friendlyErrorMessage(message)
        updateState { it.withError(friendlyMessage) }
    }

    /**
     * Replaces whatever event is pending; an earlier snackbar not yet cleared by ConsumeEvent is
     * overwritten.
     */
    private fun emitSnackbar(message: String) {
        updateState { it.withSnackbar(message) }
    }

    // Trims, collapses inner whitespace and capitalizes the first character.
    internal fun normalizeLabel(value: String): String {
        // Example: "  red   wine " becomes "red wine" here and "Red wine" after the next step;
        // only the first character is touched, so "rED" becomes "RED".
        val trimmed = value.trim().replace(Regex("\\s+"), " ")
        return trimmed.replaceFirstChar { char ->
            if (char.isLowerCase()) char.titlecase() else char.toString()
        }
    }

    /**
     * Makes duplicate checks case-insensitive: " RED  WINE" and "red wine" both map to "red wine".
     */
    private fun normalizedLookupKey(value: String): String {
        return normalizeLabel(value).lowercase()
    }

    /**
     * Names only clash within the same facetType, and only against flows already in state.
     * excludeFlowId lets an update skip the flow being edited, so saving a flow under its own name
     * is not a conflict.
     */
    private fun flowNameExists(
        name: String,
        facetType: FacetType,
        excludeFlowId: String? = null
    ): Boolean {
        val normalizedName = normalizedLookupKey(name)
        return state.value.facetFlows.any { flow ->
            flow.flowId != excludeFlowId &&
                flow.facetType == facetType &&
                normalizedLookupKey(flow.name) == normalizedName
        }
    }

    /**
     * Uniqueness is per sibling level: same flow and same parentCategoryId, with null meaning the
     * root level. The flow's tree is flattened, so siblings at any depth are found. If flowId is
     * not in state the list is empty and no duplicate is ever reported.
     */
    private fun categoryNameExists(
        name: String,
        flowId: String,
        parentCategoryId: String?,
        excludeCategoryId: String? = null
    ): Boolean {
        val normalizedName = normalizedLookupKey(name)
        val categoriesInFlow = state.value.facetFlows
            .firstOrNull { it.flowId == flowId }
            ?.let { flow -> categoryUseCase.flattenCategories(flow.categories) }
            ?: emptyList()

        return categoriesInFlow.any { category ->
            category.id != excludeCategoryId &&
                category.parentCategoryId == parentCategoryId &&
                normalizedLookupKey(category.categoryName) == normalizedName
        }
    }

    /**
     * Starts, or keeps, a live collection of one business's flows.
     */
    internal fun fetchFacetFlows(businessId: String) {
        // Already observing this business.
        if (facetFlowObservationJob?.isActive == true &&
            observedFacetFlowsBusinessId == businessId
        ) {
            // Same business and still running: the existing collector is kept. A different
            // business, or a finished job, falls through and replaces it.
            return
        }

        // Cancellation is asynchronous, so the old coroutine may still reach its catch block after
        // the field below already points at the new job.
        facetFlowObservationJob?.cancel()
        // Recorded before launch so the guard above matches the new job as soon as it is assigned.
        observedFacetFlowsBusinessId = businessId
        facetFlowObservationJob = screenModelScope.launch {
            setLoading(true)
            try {
                // Each emission goes to a FetchFacetFlowsCollector built with this model and the
                // business id.
                facetFlowObserver.observe(businessId).collect(FetchFacetFlowsCollector(this@FacetFlowScreenModel, businessId))
            } catch (e: Exception) {
                // The id is cleared only when the failing coroutine is still the current
                // observation; a cancelled predecessor finishing late sees a different job here
                // and leaves the new business id intact.
                if (facetFlowObservationJob === coroutineContext[Job]) {
                    observedFacetFlowsBusinessId = null
                }
                // java.util.concurrent.CancellationException is the type coroutine cancellation
                // uses on the JVM, so a cancelled observation is rethrown after the bookkeeping
                // and never retried or reported as an error.
                if (e is CancellationException) throw e
                // If the live observation fails, the observation is queued to start again for the
                // same business.
                retryManager.enqueue { FetchFacetFlowsAction(this@FacetFlowScreenModel, businessId)() }
                handleError(e.message)
            }
        }
    }

    /**
     * Two state updates: the plain list and the selection are published at once, then facetFlows
     * and allFacetFlowCategories are replaced after categoryFetcher finishes hydrating, so the
     * list appears before its categories.
     */
    suspend fun applyFetchedFlows(flows: List<FacetFlowDomain>, businessId: String) {
        // Example: lastUsedFlowId "b" with flows [a, b] selects b; if b is gone, a is selected; an
        // empty list selects null.
        val defaultFlow = flows.firstOrNull { it.flowId == lastUsedFlowId }
            ?: flows.firstOrNull()
        // Only facetFlows and selectedFlow change here; categoryHierarchy, flowCategories and
        // selectedCategory keep their previous values.
        updateState {
            copy(
                facetFlows = flows,
                selectedFlow = defaultFlow
            )
        }

        val flowCategoryPairs = categoryFetcher.hydrateFlowsWithCategories(flows, businessId)

        // withHydratedFlows leaves selectedFlow as chosen in the first update.
        updateState { withHydratedFlows(flowCategoryPairs) }
    }

    fun createFacetFlow(flow: FacetFlowDomain) {
        screenModelScope.launch {
            setLoading(true)
            try {
                // The normalised name is both what is validated and what is stored.
                val cleanedName = normalizeLabel(flow.name)
                if (cleanedName.isBlank()) {
                    handleError("Parent category name cannot be blank")
                    return@launch
                }
                // Compared only with flows of the same facetType, via flowNameExists.
                if (flowNameExists(cleanedName, flow.facetType)) {
                    handleError("\"$cleanedName\" already exists")
                    return@launch
                }

                val flowToCreate = flow.copy(name = cleanedName)
                // The local write comes first; the UI list changes only when it succeeds.
                when (val localResult = mutationUseCase.createFlowLocal(flowToCreate)) {
                    is DataResult.Error -> {
                        val errorMessage = localResult.message
                        // The local write failed, so the create is queued for a later attempt.
                        retryManager.enqueue {
                            mutationUseCase.createFlowLocal(flowToCreate)
                            mutationUseCase.syncFlowCreate(flowToCreate)
                        }
                        handleError(errorMessage)
                        return@launch
                    }
                    is DataResult.Success -> {
                        // distinctBy keeps the first entry for an id, so if the flow is already in
                        // the list, for example from the live observation, the existing entry
                        // wins. Selecting the new flow empties the category views because it has
                        // no categories yet.
                        updateState {
                            copy(
                                facetFlows = (facetFlows + flowToCreate).distinctBy { it.flowId }
                                    .sortedBy { it.name },
                                selectedFlow = flowToCreate,
                                flowCategories = emptyList(),
                                categoryHierarchy = emptyList(),
                                selectedCategory = null
                            )
                        }
                        setLoading(false)
                        emitSnackbar("\"$cleanedName\" created successfully")
                    }
                }

                // Runs after the UI already shows success; an exception from the sync lands in the
                // catch below, which queues the sync again and shows an error.
                if (networkMonitor.isConnected.value) {
                    mutationUseCase.syncFlowCreate(flowToCreate)
                }
            } catch (e: Exception) {
                // The queued sync uses the flow argument as received rather than flowToCreate.
                retryManager.enqueue {
                    mutationUseCase.syncFlowCreate(flow)
                }
                handleError(e.message)
            }
        }
    }

    fun updateFacetFlow(flow: FacetFlowDomain) {
        screenModelScope.launch {
            setLoading(true)

            try {
                // Normalising first means a name of only spaces becomes empty and is caught by the
                // blank check.
                val normalizedFlow = flow.copy(name = normalizeLabel(flow.name))

                if (normalizedFlow.name.isBlank()) {
                    handleError("Parent category name cannot be blank")
                    return@launch
                }
                // excludeFlowId keeps the edited flow from matching its own unchanged name.
                if (flowNameExists(normalizedFlow.name, normalizedFlow.facetType, excludeFlowId = normalizedFlow.flowId)) {
                    handleError("\"${normalizedFlow.name}\" already exists")
                    return@launch
                }

                val localResult = mutationUseCase.updateFlowLocal(normalizedFlow)

                when (localResult) {
                    is DataResult.Success -> {
                        // The flow is replaced in place and the list re-sorted by name; if its id
                        // is not in the list nothing is added. selectedFlow is swapped only when
                        // it is the flow being edited.
                        updateState { state ->
                            val updatedFlows = state.facetFlows
                                .map { if (it.flowId == normalizedFlow.flowId) normalizedFlow else it }
                                .sortedBy { it.name }

                            state.copy(
                                facetFlows = updatedFlows,
                                selectedFlow = if (state.selectedFlow?.flowId == normalizedFlow.flowId) normalizedFlow else state.selectedFlow
                            )
                        }
                        setLoading(false)
                        emitSnackbar("\"${normalizedFlow.name}\" updated successfully")

                        // Push the change to the server only while online
                        if (networkMonitor.isConnected.value) {
                            // An exception here reaches the catch, which queues both the local
                            // write and the sync again.
                            mutationUseCase.syncFlowUpdate(normalizedFlow)
                        }
                    }

                    is DataResult.Error -> {
                        // Retry the local write later before reporting the failure
                        retryManager.enqueue {
                            mutationUseCase.updateFlowLocal(normalizedFlow)
                            mutationUseCase.syncFlowUpdate(normalizedFlow)
                        }
                        handleError(localResult.message)
                    }
                }

            } catch (e: Exception) {
                // Queues the local write and the sync with the flow argument as received, not the
                // normalised copy.
                retryManager.enqueue {
                    mutationUseCase.updateFlowLocal(flow)
                    mutationUseCase.syncFlowUpdate(flow)
                }
                handleError(e.message)
            }
        }
    }

    fun deleteFacetFlow(flowId: String, businessId: String) {
        screenModelScope.launch {
            setLoading(true)

            try {

                // Local delete first; state changes only on success.
                val localResult = mutationUseCase.deleteFlowLocal(flowId)

                when (localResult) {
                    is DataResult.Success -> {

                        // Removes the flow and every category whose flowId matches it. If the
                        // deleted flow was selected, the selection-dependent fields are reset the
                        // same way clearSelection resets them; otherwise they are left unchanged.
                        updateState { state ->
                            val updatedFlows = state.facetFlows.filterNot { it.flowId == flowId }
                            val updatedAllFlowCategories = state.allFacetFlowCategories.filterNot { it.flowId == flowId }
                            val updatedSelectedFlow = if (state.selectedFlow?.flowId == flowId) null else state.selectedFlow

                            state.copy(
                                facetFlows = updatedFlows,
                                allFacetFlowCategories = updatedAllFlowCategories,
                                selectedFlow = updatedSelectedFlow,
                                categoryHierarchy = if (state.selectedFlow?.flowId == flowId) emptyList() else state.categoryHierarchy,
                                flowCategories = if (state.selectedFlow?.flowId == flowId) emptyList() else state.flowCategories,
                                selectedCategory = if (state.selectedFlow?.flowId == flowId) null else state.selectedCategory
                            )
                        }

                        setLoading(false)
                        // The message is fixed text and does not include the flow's name.
                        emitSnackbar("Category group deleted successfully")

                        // Push the deletion to the server only while online
                        if (networkMonitor.isConnected.value) {
                            mutationUseCase.syncFlowDelete(flowId, businessId)
                        }
                    }

                    is DataResult.Error -> {
                        // Retry the local delete later before reporting the failure
                        retryManager.enqueue {
                            mutationUseCase.deleteFlowLocal(flowId)
                            mutationUseCase.syncFlowDelete(flowId, businessId)
                        }
                        handleError(localResult.message)
                    }
                }

            } catch (e: Exception) {
                // Both steps are queued again even when the local delete already succeeded and
                // only the sync threw.
                retryManager.enqueue {
                    mutationUseCase.deleteFlowLocal(flowId)
                    mutationUseCase.syncFlowDelete(flowId, businessId)
                }
                handleError(e.message)
            }
        }
    }

    private fun selectFlow(flow: FacetFlowDomain) {
        // Recorded before the state update so later flow lists from the observation re-select this
        // flow.
        lastUsedFlowId = flow.flowId
        updateState { current ->
            val resolvedFlow = current.facetFlows.find { it.flowId == flow.flowId } ?: flow
            current.copy(
                selectedFlow = resolvedFlow,
                selectedCategory = null,
                flowCategories = emptyList(),
                categoryHierarchy = emptyList()
            )
        }

        // The category load runs in its own coroutine; the views were cleared above so the
        // previous flow's categories are not shown in the meantime.
        fetchFlowCategories(flow.flowId, flow.businessId)
        // The empty list clears the visible hierarchy but, because of the check in
        // onHierarchyChanged, does not erase lastUsedCategoryHierarchy.
        onHierarchyChanged(emptyList())
    }

    /**
     * Only categoryHierarchy changes; selectedCategory is left as it is.
     */
    private fun onHierarchyChanged(categoryHierarchy: List<FacetFlowCategoryDomain>) {
        // Remember the last non-empty hierarchy
        if (categoryHierarchy.isNotEmpty()) {
            // withFetchedFlows restores this list when the same flow is chosen as the default
            // again.
            lastUsedCategoryHierarchy = categoryHierarchy
        }
        updateState { state ->
            state.copy(categoryHierarchy = categoryHierarchy)
        }
    }

    // Loads the category tree of a facet flow, local first, then remote, and updates the state.
    fun fetchFlowCategories(flowId: String, businessId: String) {
        // A load already running for this flow makes the call return immediately, so repeated
        // selections do not start duplicate fetches.
        if (state.value.fetchingCategoriesForFlows.contains(flowId)) return

        screenModelScope.launch {
            // Add flowId to fetching set
            updateState {
                // Added here and removed in the finally block, so every exit path, including the
                // early return and cancellation, releases the guard.
                copy(fetchingCategoriesForFlows = fetchingCategoriesForFlows + flowId)
            }
            setLoading(true)
            try {
                // Try local first
                val localCategories = categoryFetcher.getLocalCategoryTree(flowId)
                // A non-empty local tree ends the load; no remote fetch happens, even when online.
                if (localCategories.isNotEmpty()) {
                    val updatedFlows = state.value.facetFlows.map { flow ->
                        if (flow.flowId == flowId) {
                            flow.copy(categories = localCategories)
                        } else {
                            flow
                        }
                    }
                    // allFacetFlowCategories is rebuilt from every flow's tree, not only the one
                    // just loaded.
                    val newCategories = updatedFlows
                        .flatMap { categoryUseCase.flattenCategories(it.categories) }

                    updateState {
                        copy(
                            facetFlows = updatedFlows,
                            allFacetFlowCategories = newCategories,
                            flowCategories = localCategories,
                            selectedCategory = null
                        )
                    }
                    setLoading(false)
                    return@launch
                }
                // When offline and nothing is stored locally, loading stops and the state is left
                // unchanged.
                if (networkMonitor.isConnected.value) {
                    // Show the business categories that are already available
                    val existingCategories = categoryFetcher.getAllCategoriesForBusiness(businessId)
                    if (existingCategories.isNotEmpty()) {
                        // Interim data only: an empty result leaves the existing list untouched.
                        updateState { copy(allFacetFlowCategories = existingCategories) }
                    }

                    // Then fetch the flow's categories remotely
                    when (val result = categoryFetcher.fetchRemoteCategories(flowId, businessId)) {
                        is DataResult.Success -> {
                            val updatedFlows = state.value.facetFlows.map { flow ->
                                if (flow.flowId == flowId) {
                                    flow.copy(categories = result.data)
                                } else {
                                    flow
                                }
                            }

                            val newCategories = updatedFlows
                                .flatMap { categoryUseCase.flattenCategories(it.categories) }

                            // Prefer all business categories, falling back to the flattened flow categories
                            val allCategories = categoryFetcher.getAllCategoriesForBusiness(businessId)

                            updateState {
                                copy(
                                    facetFlows = updatedFlows,
                                    allFacetFlowCategories = allCategories.takeIf { it.isNotEmpty() } ?: newCategories,
                                    flowCategories = result.data,
                                    selectedCategory = null
                                )
                            }
                            setLoading(false)
                        }
                        is DataResult.Error -> {
                            // Only show error if we have no categories
                            if (localCategories.isEmpty()) {
                                // The retry closure runs a FetchFlowCategoriesAction built with
                                // this model, the flow id and the business id; handleError then
                                // turns loading off.
                                retryManager.enqueue { FetchFlowCategoriesAction(this@FacetFlowScreenModel, flowId, businessId)() }
                                handleError(result.message)
                            }
                        }
                    }
                } else {
                    setLoading(false)
                }
            } catch (e: Exception) {
                // Cancellation ends the coroutine through a normal return rather than a rethrow,
                // after turning loading off; the finally block still runs.
                if (e is CancellationException) {
                    setLoading(false)
                    return@launch
                }
                // Same arguments as the retry in the remote-error branch, but through
                // FetchFlowCategoriesAction2.
                retryManager.enqueue { FetchFlowCategoriesAction2(this@FacetFlowScreenModel, flowId, businessId)() }
                handleError(e.message)

            } finally {
                // Remove flowId from fetching set
                updateState {
                    // Runs on every exit, including the return after a local hit.
                    copy(fetchingCategoriesForFlows = fetchingCategoriesForFlows - flowId)
                }
            }
        }
    }

    // Normalises and validates a new category, saves it locally, updates the visible flow
    // and hierarchy, syncs when online, and queues a retry on failure.
    fun createCategory(category: FacetFlowCategoryDomain, businessId: String) {
        screenModelScope.launch {
            setLoading(true)
            try {
                val normalizedCategory = category.copy(categoryName = normalizeLabel(category.categoryName),)
                if (normalizedCategory.categoryName.isBlank()) {
                    handleError("Category name cannot be blank"); return@launch
                }
                // Siblings are those with the same parentCategoryId in the same flow.
                if (categoryNameExists(normalizedCategory.categoryName, normalizedCategory.flowId, normalizedCategory.parentCategoryId)) {
                    handleError("\"${normalizedCategory.categoryName}\" already exists in this level"); return@launch
                }
                // Step 1: Save locally
                when (val localResult = mutationUseCase.upsertCategoryLocal(normalizedCategory)) {
                    is DataResult.Success<*> -> {
                        // Update Local UI
                        val flowToUpdate = state.value.facetFlows.find { it.flowId == normalizedCategory.flowId }
                        // When the flow is not in facetFlows, the selected flow's flowCategories
                        // are used as the base. applyFlowCategoriesUpdate then finds no matching
                        // flow, so facetFlows stays unchanged and only the selected flow's views
                        // can pick up the new tree.
                        val baseCategories = flowToUpdate?.categories ?: state.value.flowCategories
                        // If no category in the tree has the new category's parent id, the
                        // returned tree is unchanged.
                        val updatedCategories = insertCategory(baseCategories, normalizedCategory)
                        applyFlowCategoriesUpdate(normalizedCategory.flowId, updatedCategories)

                        // Update Selected Hierarchy if added to current active level
                        val currentHierarchy = state.value.categoryHierarchy
                        // Read after applyFlowCategoriesUpdate has already refreshed the
                        // hierarchy. Example: with hierarchy [Food, Drinks] and a new category
                        // whose parent is Drinks, the hierarchy becomes [Food, Drinks, new] and
                        // the new one is selected. A root category with an empty hierarchy is
                        // selected as well.
                        val shouldSelect = normalizedCategory.parentCategoryId == currentHierarchy.lastOrNull()?.id ||
                                (normalizedCategory.parentCategoryId == null && currentHierarchy.isEmpty())

                        if (shouldSelect) {
                            // Set directly rather than through onHierarchyChanged, so
                            // lastUsedCategoryHierarchy is not updated by this selection.
                            updateState { s -> s.copy(
                                categoryHierarchy = currentHierarchy + normalizedCategory,
                                selectedCategory = normalizedCategory
                            ) }
                        }

                        setLoading(false)
                        emitSnackbar("\"${normalizedCategory.categoryName}\" created successfully")

                        // Step 2: Background Sync
                        if (networkMonitor.isConnected.value) {
                            mutationUseCase.syncCategoryCreate(normalizedCategory, businessId)
                        }
                    }
                    is DataResult.Error -> {
                        // Both the local upsert and the sync are repeated in order.
                        retryManager.enqueue {
                            mutationUseCase.upsertCategoryLocal(normalizedCategory)
                            mutationUseCase.syncCategoryCreate(normalizedCategory, businessId)
                        }
                        handleError(localResult.message)
                    }
                }
            } catch (e: Exception) {
                // Only the sync is queued, with the category argument as received rather than the
                // normalised copy.
                retryManager.enqueue {
                    mutationUseCase.syncCategoryCreate(category, businessId)
                }
                handleError(e.message)
            }
        }
    }

    /**
     * Creates a top-level category in the expense flow, creating that flow first when none exists.
     * Results are saved locally, failures are queued for retry and changes are synced while connected.
     */
    fun createTopLevelCategory(category: FacetFlowCategoryDomain, businessId: String) {
        // Only the first EXPENSE flow is used. If it exists, the new category is appended after
        // the current top-level ones: with 3 root categories, it gets orderIndex 3.
        val existingExpenseFlow = state.value.facetFlows.firstOrNull { it.facetType == FacetType.EXPENSE }
        // With an existing expense flow, createCategory does the validation, duplicate check,
        // saving and retry handling.
        if (existingExpenseFlow != null) {
            // The whole tree is flattened, so roots are counted by a null parentCategoryId.
            val currentCategories = categoryUseCase.flattenCategories(existingExpenseFlow.categories)
            createCategory(
                category = category.copy(
                    flowId = existingExpenseFlow.flowId,
                    orderIndex = currentCategories.count { it.parentCategoryId == null },
                ),
                businessId = businessId,
            )
            return
        }

        // Validated here, before launching, because this path does not go through createCategory's
        // checks. There is no duplicate check, since the flow being created has no categories yet.
        val normalizedCategory = category.copy(categoryName = normalizeLabel(category.categoryName))
        if (normalizedCategory.categoryName.isBlank()) {
            handleError("Category name cannot be blank")
            return
        }

        screenModelScope.launch {
            setLoading(true)
            // The new flow takes the category's flowId, so the caller's category must already
            // carry the id that the flow will use. The name is fixed.
            val newFlow = FacetFlowDomain(
                flowId = normalizedCategory.flowId,
                businessId = businessId,
                name = "Expenses",
                facetType = FacetType.EXPENSE,
            )

            try {
                when (val flowResult = mutationUseCase.createFlowLocal(newFlow)) {
                    is DataResult.Success -> {
                        // Same merge as in createFacetFlow; the new flow becomes the selection
                        // with empty category views.
                        updateState {
                            copy(
                                facetFlows = (facetFlows + newFlow).distinctBy { flow -> flow.flowId }.sortedBy { flow -> flow.name },
                                selectedFlow = newFlow,
                                flowCategories = emptyList(),
                                categoryHierarchy = emptyList(),
                                selectedCategory = null,
                            )
                        }
                        if (networkMonitor.isConnected.value) {
                            mutationUseCase.syncFlowCreate(newFlow)
                        }
                    }

                    is DataResult.Error -> {
                        // Retrying the whole method means that, if the expense flow is in state by
                        // then, the createCategory branch at the top is taken.
                        retryManager.enqueue {
                            createTopLevelCategory(normalizedCategory, businessId)
                        }
                        handleError(flowResult.message)
                        return@launch
                    }
                }

                val newCategory = normalizedCategory.copy(flowId = newFlow.flowId)
                when (val categoryResult = mutationUseCase.upsertCategoryLocal(newCategory)) {
                    is DataResult.Success -> {
                        // On an empty list a root category yields [newCategory]; a category with a
                        // parentCategoryId yields an empty list, because no parent exists.
                        val updatedCategories = insertCategory(emptyList(), newCategory)
                        applyFlowCategoriesUpdate(flowId = newFlow.flowId, updatedCategories = updatedCategories)
                        // applyFlowCategoriesUpdate left the hierarchy empty and selectedCategory
                        // null, since the flow had just been selected with an empty hierarchy.
                        // This sets the selected category directly while the hierarchy stays
                        // empty.
                        updateState {
                            copy(
                                flowCategories = listOf(newCategory),
                                selectedCategory = newCategory,
                            )
                        }
                        setLoading(false)
                        emitSnackbar("\"${newCategory.categoryName}\" created successfully")

                        if (networkMonitor.isConnected.value) {
                            mutationUseCase.syncCategoryCreate(newCategory, businessId)
                        }
                    }

                    is DataResult.Error -> {
                        // The retry goes through createCategory, which finds the flow in state if
                        // it was added above.
                        retryManager.enqueue {
                            createCategory(newCategory, businessId)
                        }
                        handleError(categoryResult.message)
                    }
                }
            } catch (e: Exception) {
                // Re-runs the whole method, creating the flow again if it is still missing from
                // state.
                retryManager.enqueue {
                    createTopLevelCategory(normalizedCategory, businessId)
                }
                handleError(e.message)
            }
        }
    }

    // Updates a facet category: validates and normalizes its name, saves it and any moved
    // descendants locally, refreshes the affected flow trees and syncs the changes when online.
    private fun updateCategory(
        category: FacetFlowCategoryDomain,
        businessId: String
    ) {
        screenModelScope.launch {
            setLoading(true)
            try {
                val normalizedCategory =
                    category.copy(categoryName = normalizeLabel(category.categoryName))
                if (normalizedCategory.categoryName.isBlank()) {
                    handleError("Category name cannot be blank")
                    return@launch
                }
                if (categoryNameExists(
                        name = normalizedCategory.categoryName,
                        flowId = normalizedCategory.flowId,
                        parentCategoryId = normalizedCategory.parentCategoryId,
                        excludeCategoryId = normalizedCategory.id
                    )
                ) {
                    handleError("\"${normalizedCategory.categoryName}\" already exists in this level")
                    return@launch
                }
                // The previous version of the category is read from stored data through
                // categoryFetcher, not from UI state.
                val allCategories = categoryFetcher.getAllCategoriesForBusiness(businessId)
                val previousCategory = allCategories.firstOrNull { it.id == category.id }
                // Descendants follow the category when it changes level or flow
                val movedDescendants =
                    if (previousCategory == null || previousCategory.level == normalizedCategory.level && previousCategory.flowId == normalizedCategory.flowId) {
                        emptyList()
                    } else {
                        val descendantIds =
                            categoryFetcher.collectDescendantCategoryIds(normalizedCategory.id)
                                .toSet()
                        allCategories.filter { it.id in descendantIds }.map { descendant ->
                            descendant.copy(
                                flowId = normalizedCategory.flowId,
                                level = descendant.level + normalizedCategory.level - previousCategory.level,
                                updatedAt = normalizedCategory.updatedAt
                            )
                        }
                    }
                // The category is written first, then each descendant; the first failure stops the
                // loop and leaves earlier writes in place. No retry is queued for these failures.
                when (val result = mutationUseCase.upsertCategoryLocal(normalizedCategory)) {
                    is DataResult.Success -> Unit
                    is DataResult.Error -> {
                        handleError(result.message)
                        return@launch
                    }
                }
                movedDescendants.forEach { descendant ->
                    val descendantResult = mutationUseCase.upsertCategoryLocal(descendant)
                    if (descendantResult is DataResult.Error) {
                        handleError(descendantResult.message)
                        return@launch
                    }
                }
                // After a change of flow, the old flow's tree is reloaded from local storage so
                // the category disappears from it.
                if (previousCategory != null && previousCategory.flowId != normalizedCategory.flowId) {
                    applyFlowCategoriesUpdate(
                        flowId = previousCategory.flowId,
                        updatedCategories = categoryFetcher.getLocalCategoryTree(flowId = previousCategory.flowId)
                    )
                }
                // The target flow's tree is reloaded from local storage rather than patched in
                // memory, so moved descendants appear in their new places.
                applyFlowCategoriesUpdate(
                    flowId = normalizedCategory.flowId,
                    updatedCategories = categoryFetcher.getLocalCategoryTree(flowId = normalizedCategory.flowId)
                )
                setLoading(false)
                emitSnackbar("\"${normalizedCategory.categoryName}\" updated successfully")
                if (networkMonitor.isConnected.value) {
                    // The category is synced first, then each moved descendant in order.
                    mutationUseCase.syncCategoryUpdate(
                        category = normalizedCategory,
                        businessId = businessId
                    )
                    movedDescendants.forEach { descendant ->
                        mutationUseCase.syncCategoryUpdate(
                            category = descendant,
                            businessId = businessId
                        )
                    }
                }
                // Requested whether or not the direct sync above ran.
                backgroundSyncManager.requestPushNow(reason = "category updated")
            } catch (e: Exception) {
                // Failures here are only reported; nothing is queued for retry.
                handleError(e.message)
            }
        }
    }

    internal fun deleteCategory(
        categoryId: String,
        flowId: String,
        businessId: String,
        deleteChildren: Boolean,
    ) {
        screenModelScope.launch {
            setLoading(true)
            try {
                // This holds every category of the business; it is used to find the category and
                // the current data of its descendants.
                val flowCategories = categoryFetcher.getAllCategoriesForBusiness(businessId)
                val category = flowCategories.firstOrNull { it.id == categoryId }
                // One timestamp is shared by every re-parented child and the flow update below.
                val updatedAt = OraClock.now().toEpochMilliseconds()
                // Example: deleting A, which has child B and grandchild C, gives [A, B, C] with
                // deleteChildren set and [A] without it.
                val deletedIds =
                    if (deleteChildren) {
                        listOf(categoryId) + categoryFetcher.collectDescendantCategoryIds(categoryId)
                    } else {
                        listOf(categoryId)
                    }
                // Children that are kept move up to the deleted category's parent and level.
                val updatedChildren =
                    if (!deleteChildren && category != null) {
                        val keptDescendantIds = categoryFetcher.collectDescendantCategoryIds(categoryId).toSet()
                        flowCategories
                            .filter { it.id in keptDescendantIds }
                            .map { child ->
                                if (child.parentCategoryId == categoryId) {
                                    child.copy(
                                        parentCategoryId = category.parentCategoryId,
                                        level = category.level,
                                        updatedAt = updatedAt,
                                    )
                                } else {
                                    child.copy(level = child.level - 1, updatedAt = updatedAt)
                                }
                            }
                    } else {
                        emptyList()
                    }
                // All child upserts run before their results are checked, and the first error
                // among them wins. Otherwise the records are moved, with an empty string when the
                // category or its parent is null, then soft-deleted; the elvis chain skips later
                // steps once one fails.
                val updateFailure =
                    updatedChildren
                        .map { child -> mutationUseCase.upsertCategoryLocal(child) }
                        .filterIsInstance<DataResult.Error>()
                        .firstOrNull()
                        ?: when (
                            val result =
                                mutationUseCase.moveCategoryRecordsLocal(
                                    deletedIds,
                                    category?.parentCategoryId.orEmpty(),
                                )
                        ) {
                            is DataResult.Error -> result
                            else -> null
                        }
                        ?: when (val result = mutationUseCase.softDeleteCategoriesLocal(deletedIds)) {
                            is DataResult.Error -> result
                            else -> null
                        }

                // The retry re-runs the whole deletion, which recomputes everything from stored
                // data.
                if (updateFailure != null) {
                    retryManager.enqueue {
                        deleteCategory(categoryId, flowId, businessId, deleteChildren)
                    }
                    handleError(updateFailure.message)
                    return@launch
                }

                // The flow's tree is reloaded from local storage after the changes.
                val refreshedCategories = categoryFetcher.getLocalCategoryTree(flowId)
                applyFlowCategoriesUpdate(flowId, refreshedCategories)
                val affectedFlow =
                    state.value.facetFlows
                        .firstOrNull { it.flowId == flowId }
                        ?.copy(updatedAt = updatedAt)
                // Touches the flow with the shared timestamp; the result of this write is not
                // checked.
                affectedFlow?.let { mutationUseCase.updateFlowLocal(it) }

                setLoading(false)
                // Example: deleting "Food" gives "\"Food\" deleted", and "Category deleted" when
                // the category was not found. The longer text appears only when children were
                // re-parented.
                emitSnackbar(
                    if (updatedChildren.isEmpty()) {
                        "${category?.categoryName?.let { "\"$it\"" } ?: "Category"} deleted"
                    } else {
                        "${category?.categoryName?.let { "\"$it\"" } ?: "Category"} deleted. " +
                            "Its subcategories moved up a level"
                    },
                )

                // Order: the re-parented children are synced, then the delete, then the flow's new
                // timestamp.
                if (networkMonitor.isConnected.value) {
                    updatedChildren.forEach { child ->
                        mutationUseCase.syncCategoryUpdate(category = child, businessId = businessId)
                    }
                    mutationUseCase.syncCategoryDelete(
                        categoryId = categoryId,
                        flowId = flowId,
                        businessId = businessId,
                        deleteChildren = deleteChildren,
                        idsToDelete = deletedIds,
                    )
                    affectedFlow?.let { mutationUseCase.syncFlowUpdate(it) }
                }
                // Requested whether or not the direct sync above ran.
                backgroundSyncManager.requestPushNow(reason = "category deleted")
            } catch (e: Exception) {
                // Re-runs the whole deletion, including the local steps.
                retryManager.enqueue {
                    deleteCategory(categoryId, flowId, businessId, deleteChildren)
                }
                handleError(e.message)
            }
        }
    }

    /**
     * Shared by the create, update and delete paths to swap one flow's tree and re-derive
     * everything that depends on it.
     */
    private fun applyFlowCategoriesUpdate(flowId: String, updatedCategories: List<FacetFlowCategoryDomain>) {
        val updatedFlows = state.value.facetFlows.map { flow ->
            if (flow.flowId == flowId) {
                flow.copy(categories = updatedCategories)
            } else {
                flow
            }
        }

        // The flattened list is rebuilt from every flow's tree, not only the changed one.
        val updatedAllCategories = updatedFlows.flatMap { flow ->
            categoryUseCase.flattenCategories(flow.categories)
        }

        // Keep only the hierarchy entries that still exist in the updated categories
        val existingHierarchyIds = state.value.categoryHierarchy.map { it.id }.toSet()
        // Taken from the snapshot before the update; the copy below checks selectedFlow from the
        // updateState receiver.
        val isSelectedFlow = state.value.selectedFlow?.flowId == flowId
        // For the selected flow, entries are taken from the updated tree, so they carry the new
        // data and follow the tree's flattened order; ids no longer present drop out.
        val updatedHierarchy = if (isSelectedFlow) {
            // Example: hierarchy [A, B] with B no longer in the tree becomes [A], and
            // selectedCategory becomes A; an empty hierarchy stays empty and selectedCategory
            // becomes null.
            categoryUseCase.flattenCategories(updatedCategories)
                .filter { it.id in existingHierarchyIds }
        } else {
            state.value.categoryHierarchy
        }

        // The updated instance is looked up so a selected flow carries its new categories.
        val updatedSelectedFlow = updatedFlows.firstOrNull { it.flowId == flowId }
        updateState {
            copy(
                facetFlows = updatedFlows,
                allFacetFlowCategories = updatedAllCategories,
                selectedFlow = if (selectedFlow?.flowId == flowId) updatedSelectedFlow else selectedFlow,
                categoryHierarchy = updatedHierarchy,
                flowCategories = if (selectedFlow?.flowId == flowId) updatedCategories else flowCategories,
                selectedCategory = if (isSelectedFlow) updatedHierarchy.lastOrNull() else selectedCategory,
            )
        }
    }

    // Adds a root category to the list, or places a child category under its parent anywhere in the tree
    private fun insertCategory(
        categories: List<FacetFlowCategoryDomain>,
        newCategory: FacetFlowCategoryDomain,
    ): List<FacetFlowCategoryDomain> {
        // For a root, an id already in the list keeps its existing entry (distinctBy keeps the
        // first), then roots are sorted by orderIndex.
        if (newCategory.parentCategoryId == null) {
            return (categories + newCategory).distinctBy { it.id }.sortedBy { it.orderIndex }
        }

        // Recurses through every branch, rebuilding each level. Example: a category whose parent
        // is C, nested under A, is appended to C's children and sorted by orderIndex, while A is
        // copied with its rebuilt children.
        return categories.map { category ->
            if (category.id == newCategory.parentCategoryId) {
                category.copy(
                    children = (category.children + newCategory).distinctBy { it.id }.sortedBy { it.orderIndex },
                )
            } else {
                category.copy(children = insertCategory(category.children, newCategory))
            }
        }
    }

    /**
     * Drops the flow selection and every view derived from it.
     */
    private fun FacetFlowUiState.clearSelection() = copy(
        selectedFlow = null,
        categoryHierarchy = emptyList(),
        flowCategories = emptyList(),
        selectedCategory = null,
    )

    private fun FacetFlowUiState.clearFriendlyMessage() = copy(error = null)

    private fun FacetFlowUiState.clearEvent() = copy(event = null)

    /**
     * withLoading(false) also clears error, so finishing an operation removes any visible error.
     */
    private fun FacetFlowUiState.withLoading(isLoading: Boolean) = copy(
        isLoading = isLoading,
        error = null,
    )

    /**
     * The error doubles as a snackbar event with the same text.
     */
    private fun FacetFlowUiState.withError(message: String) = copy(
        isLoading = false,
        error = message,
        event = FacetFlowEvent.ShowSnackbar(message),
    )

    private fun FacetFlowUiState.withSnackbar(message: String) = copy(
        event = FacetFlowEvent.ShowSnackbar(message),
    )

    /**
     * Restores the remembered hierarchy, with its last entry as selectedCategory, only when the
     * default flow is the last used one. Example: lastUsedFlowId "b", default b and a remembered
     * [X, Y] give hierarchy [X, Y] with Y selected; any other default clears both.
     */
    private fun FacetFlowUiState.withFetchedFlows(
        flows: List<FacetFlowDomain>,
        defaultFlow: FacetFlowDomain?,
    ): FacetFlowUiState {
        val isSameFlow = defaultFlow?.flowId == lastUsedFlowId

        return copy(
            facetFlows = flows,
            selectedFlow = defaultFlow,
            categoryHierarchy = if (isSameFlow) lastUsedCategoryHierarchy else emptyList(),
            selectedCategory = if (isSameFlow) lastUsedCategoryHierarchy.lastOrNull() else null,
        )
    }

    /**
     * Replaces the flow list and the flattened categories together with the hydrated results.
     */
    private fun FacetFlowUiState.withHydratedFlows(hydrated: HydratedFacetFlows) = copy(
        facetFlows = hydrated.flows,
        allFacetFlowCategories = hydrated.allCategories,
    )

    /**
     * Selecting a flow resets the category views, which are reloaded separately.
     */
    private fun FacetFlowUiState.withSelectedFlow(flow: FacetFlowDomain) = copy(
        selectedFlow = flow,
        categoryHierarchy = emptyList(),
        flowCategories = emptyList(),
        selectedCategory = null,
    )

    /**
     * The deepest entry of the hierarchy becomes the selected category, or null when the hierarchy
     * is empty.
     */
    private fun FacetFlowUiState.withHierarchy(hierarchy: List<FacetFlowCategoryDomain>) = copy(
        categoryHierarchy = hierarchy,
        selectedCategory = hierarchy.lastOrNull(),
    )
}
