/*
 * Backs a restock request list screen: the UI sends actions to onAction, which either observes one
 * business's requests from the local repository, soft-deletes a request, or sets or clears a
 * one-shot event in the state. Navigation and snackbar events stay in the state until the UI sends
 * ConsumeEvent. Only one observation runs at a time, tracked through loadJob.
 */
package com.garmenix.project.ui.screens.inventory.restock

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.domain.models.RestockRequestDomain
import com.garmenix.project.domain.repositories.sqldelight.RestockRequestLocalRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.ui.utils.BaseScreenModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class RestockRequestListScreenModel(
    private val restockRequestLocalRepository: RestockRequestLocalRepository
) : BaseScreenModel<
        RestockRequestListUiState,
        RestockRequestListAction,
        RestockRequestListEvent
        >() {

    // Holds the running observation so that a new Load can cancel it first; otherwise two
    // collectors for different businesses could both overwrite requests.
    private var loadJob: Job? = null

    override fun initState(): RestockRequestListUiState =
        RestockRequestListUiState()

    override fun onAction(action: RestockRequestListAction) {
        when (action) {
            is RestockRequestListAction.Load -> load(action.businessId)
            is RestockRequestListAction.OpenRequest ->
                updateState { it.copy(event = RestockRequestListEvent.NavigateToReceiving(action.request.id)) }
            is RestockRequestListAction.DeleteRequest -> deleteRequest(action.request)
            // Clearing the event once handled stops the same navigation or snackbar from being
            // acted on again when the state is read later.
            RestockRequestListAction.ConsumeEvent ->
                updateState { it.copy(event = null) }
        }
    }

    private fun load(businessId: String) {
        loadJob?.cancel()
        loadJob = screenModelScope.launch {
            updateState { it.copy(isLoading = true) }
            // collect suspends until screenModelScope ends or a later Load replaces it, so each
            // later emission replaces the list; isLoading stays true until the first one arrives.
            restockRequestLocalRepository.observeRestockRequestsByBusinessId(businessId)
                .collect { requests ->
                    updateState { it.copy(isLoading = false, requests = requests) }
                }
        }
    }

    // This coroutine is not tracked, so a later Load does not cancel a delete in progress.
    private fun deleteRequest(request: RestockRequestDomain) {
        screenModelScope.launch {
            val label = request.supplierName ?: "restock request"
            // The requests list is not edited here; it changes only if the observed flow emits
            // again.
            val result = restockRequestLocalRepository.softDeleteRestockRequest(
                request.id,
                OraClock.now().toString()
            )
            val message = when (result) {
                is DataResult.Success -> "Deleted $label"
                is DataResult.Error -> "Couldn't delete $label — try again"
            }
            // An event set before the UI consumes the previous one replaces it.
            updateState { it.copy(event = RestockRequestListEvent.ShowSnackbar(message)) }
        }
    }
}
