/*
 * Backs the stock-adjustment screen: it submits correction requests, watches the locally stored
 * requests of one business, and applies approve, reject or revert decisions. UI actions arrive
 * through onAction, which routes them to fetchRequests, submit or decide, and each of these writes
 * its outcome into the shared UI state through updateState. The event field is a one-shot slot
 * that the UI clears with ConsumeEvent. A submitted request goes to the remote product repository
 * first and is stored locally only after that succeeds. A failed decision is queued with the retry
 * manager and also shown as an error.
 */
package com.garmenix.project.ui.screens.inventory.stockadjustment

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.RetryManager
import com.garmenix.project.domain.models.supabase.inventory.StockAdjustmentItemType
import com.garmenix.project.domain.models.supabase.inventory.StockAdjustmentRequestDomain
import com.garmenix.project.domain.models.supabase.inventory.StockAdjustmentStatus
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.domain.repositories.sqldelight.StockAdjustmentRequestLocalRepository
import com.garmenix.project.domain.repositories.supabase.product.ProductRepository
import com.garmenix.project.domain.usecases.StockAdjustmentDecision
import com.garmenix.project.domain.usecases.StockAdjustmentDecisionUseCase
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.Quantity
import com.garmenix.project.domain.utils.friendlyErrorMessage
import com.garmenix.project.ui.utils.BaseScreenModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

class StockAdjustmentScreenModel(
    private val productRepository: ProductRepository,
    private val stockAdjustmentRequestLocalRepository: StockAdjustmentRequestLocalRepository,
    private val preferenceRepository: PreferenceRepository,
    private val retryManager: RetryManager,
    private val networkMonitor: NetworkMonitor,
    private val decisionUseCase: StockAdjustmentDecisionUseCase
) : BaseScreenModel<StockAdjustmentUiState, StockAdjustmentAction, StockAdjustmentEvent>() {

    override fun initState() = StockAdjustmentUiState()

    /**
     * Together with observedBusinessId, this lets fetchRequests tell whether the requested
     * business is already being collected, so a repeated action does not restart the collection.
     */
    private var observationJob: Job? = null
    private var observedBusinessId: String? = null

    override fun onAction(action: StockAdjustmentAction) {
        when (action) {
            is StockAdjustmentAction.FetchRequests -> fetchRequests(action.businessId)
            is StockAdjustmentAction.Submit -> screenModelScope.launch {
                submit(
                    action.itemId,
                    action.itemName,
                    action.itemType,
                    action.businessId,
                    action.previousQuantity,
                    action.requestedQuantity,
                    action.reason
                )
            }

            is StockAdjustmentAction.Approve ->
                decide(action.requestId, StockAdjustmentDecision.APPROVE, action.decisionNote)

            is StockAdjustmentAction.Reject ->
                decide(action.requestId, StockAdjustmentDecision.REJECT, action.decisionNote)

            is StockAdjustmentAction.Revert ->
                decide(action.requestId, StockAdjustmentDecision.REVERT, action.decisionNote)

            StockAdjustmentAction.DismissError -> updateState { it.copy(error = null) }
            // Clearing the event after the UI handles it keeps the same snackbar or Applied event
            // from being handled again on the next state emission.
            StockAdjustmentAction.ConsumeEvent -> updateState { it.copy(event = null) }
        }
    }

    // Falls back to the signed-in user when no operator is active.
    private suspend fun getActiveOperatorId(): String {
        val activeOperatorId = preferenceRepository.readActiveOperatorId().first()
        // Both ids are read once with first(), not observed. A blank active id such as "  " counts
        // as absent in the same way as null.
        return activeOperatorId.orEmpty().ifBlank { preferenceRepository.readUserId().first().orEmpty() }
    }

    private fun setLoading(isLoading: Boolean) {
        // Turning loading on also clears any earlier error, so a new decision starts without the
        // previous message showing.
        updateState { it.copy(isLoading = isLoading, error = null) }
    }

    private fun handleError(message: String?) {
        // Every failure path ends loading here, so the screen never stays in the loading state
        // after an error.
        updateState { it.copy(isLoading = false, error = friendlyErrorMessage(message)) }
    }

    private fun emitSnackbar(message: String) {
        updateState { it.copy(event = StockAdjustmentEvent.ShowSnackbar(message)) }
    }

    private fun fetchRequests(businessId: String) {
        // Sending FetchRequests("b1") twice while the first job is still active makes the second
        // call return here. Sending "b2" instead cancels the b1 collection and starts a new one.
        if (observationJob?.isActive == true && observedBusinessId == businessId) return
        observationJob?.cancel()
        observedBusinessId = businessId
        observationJob = screenModelScope.launch {
            try {
                val localRequests =
                    when (val localResult =
                        stockAdjustmentRequestLocalRepository.getStockAdjustmentRequestsByBusinessId(
                            businessId
                        )) {
                        is DataResult.Success -> localResult.data
                        is DataResult.Error -> emptyList()
                    }
                // The one-off read only seeds the list when it finds rows, so an empty or failed
                // local read does not wipe requests already on screen.
                if (localRequests.isNotEmpty()) {
                    updateState { it.copy(requests = localRequests) }
                }

                stockAdjustmentRequestLocalRepository.observeStockAdjustmentRequestsByBusinessId(
                    businessId
                ).collect { requests ->
                    updateState {
                        // Newest requests come first. A null requestedAt maps to 0 and so sorts
                        // last. The seeded list above is not sorted.
                        it.copy(requests = requests.sortedByDescending { request ->
                            request.requestedAt?.toEpochMilliseconds() ?: 0L
                        })
                    }
                }
            } catch (e: Exception) {
                // The id is reset so that the next FetchRequests for the same business starts
                // again. Cancellation is rethrown rather than reported, so a cancelled job does
                // not show an error.
                observedBusinessId = null
                if (e is CancellationException) throw e
                handleError(e.message)
            }
        }
    }

    private suspend fun submit(
        itemId: String,
        itemName: String,
        itemType: StockAdjustmentItemType,
        businessId: String,
        previousQuantity: Double,
        requestedQuantity: Double,
        reason: String
    ) {
        // The delta is derived from the two quantities, for example previous 10.0 and requested
        // 7.5 give Quantity.round(-2.5). Every new request starts as PENDING, with a trimmed
        // reason.
        val input = StockAdjustmentRequestDomain(
            businessId = businessId,
            itemId = itemId,
            itemName = itemName,
            itemType = itemType,
            requestedBy = getActiveOperatorId(),
            previousQuantity = previousQuantity,
            requestedQuantity = requestedQuantity,
            deltaQuantity = Quantity.round(requestedQuantity - previousQuantity),
            reason = reason.trim(),
            status = StockAdjustmentStatus.PENDING
        )
        when (val result = productRepository.requestStockAdjustment(input)) {
            is DataResult.Success -> {
                // The returned record is stored locally, not the input, so local rows carry
                // whatever the server filled in.
                stockAdjustmentRequestLocalRepository.insertStockAdjustmentRequest(result.data)
                emitSnackbar("Stock correction for \"${result.data.itemName}\" submitted for owner approval. Live stock stays unchanged until approval.")
            }

            is DataResult.Error -> handleError(result.message)
        }
    }

    private fun decide(
        requestId: String,
        decision: StockAdjustmentDecision,
        decisionNote: String?
    ) {
        screenModelScope.launch {
            setLoading(true)
            try {
                when (val result = decisionUseCase.decide(requestId, decision, decisionNote)) {
                    is DataResult.Success -> {
                        setLoading(false)
                        // A rejection only shows a snackbar. Approve and revert emit Applied with
                        // the item type and business taken from the decided request.
                        if (decision == StockAdjustmentDecision.REJECT) {
                            emitSnackbar("Stock adjustment rejected")
                        } else {
                            updateState {
                                it.copy(
                                    event = StockAdjustmentEvent.Applied(
                                        itemType = result.data.itemType,
                                        businessId = result.data.businessId
                                    )
                                )
                            }
                        }
                    }

                    is DataResult.Error -> {
                        // Queue the same decision for a later retry before reporting the failure.
                        retryManager.enqueue { decide(requestId, decision, decisionNote) }
                        handleError(result.message)
                    }
                }
            } catch (e: CancellationException) {
                // Without this rethrow, the generic catch below would treat a cancelled screen
                // scope as a failure and queue a retry.
                throw e
            } catch (e: Exception) {
                // A thrown failure is queued the same way as an Error result. The queued lambda
                // calls decide, which launches a fresh coroutine and sets loading again.
                retryManager.enqueue { decide(requestId, decision, decisionNote) }
                handleError(e.message)
            }
        }
    }
}
