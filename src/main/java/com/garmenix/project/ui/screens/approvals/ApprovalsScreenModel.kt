/*
 * Holds the approvals screen state and turns UI actions into updates to that state. Start supplies
 * the business and SetPeople supplies the acting user and role. Once both are known, observe
 * merges the pending-approvals stream with every request for the business into pending, decided
 * and stock-adjustment counts. Opening a request seeds editable dispositions and a note, which
 * Approve or ConfirmReject send through the decision use case. Results come back as a one-shot
 * event held in state, and the UI clears it with ConsumeEvent. observeJob holds the single running
 * collection, which is restarted when inputs change and cancelled on dispose.
 */
package com.garmenix.project.ui.screens.approvals

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.domain.models.ReturnApprovalDecision
import com.garmenix.project.domain.models.ReturnApprovalRequestDomain
import com.garmenix.project.domain.models.ReturnApprovalStatus
import com.garmenix.project.domain.repositories.sqldelight.ReturnApprovalRequestLocalRepository
import com.garmenix.project.domain.usecases.PendingApprovalsUseCase
import com.garmenix.project.domain.usecases.ReturnApprovalDecisionUseCase
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.ui.utils.BaseScreenModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * Caps the decided list at the 30 most recently decided requests; for example, 45 decided requests
 * are trimmed to the newest 30.
 */
private const val DECIDED_LIMIT = 30

class ApprovalsScreenModel(
    private val pendingApprovals: PendingApprovalsUseCase,
    private val approvalLocal: ReturnApprovalRequestLocalRepository,
    private val decisionUseCase: ReturnApprovalDecisionUseCase,
) : BaseScreenModel<ApprovalsUiState, ApprovalsAction, ApprovalsEvent>() {
    /**
     * At most one collection is kept: observe cancels this job before it launches a new one.
     */
    private var observeJob: Job? = null

    override fun initState(): ApprovalsUiState = ApprovalsUiState()

    override fun onAction(action: ApprovalsAction) {
        when (action) {
            is ApprovalsAction.Start -> {
                // A repeated Start for the same business while collection is still live is
                // ignored, so calling it again from the UI does not restart the streams; a new
                // business or a finished job triggers a restart.
                if (state.value.businessId == action.businessId && observeJob?.isActive == true) return
                updateState { it.copy(businessId = action.businessId) }
                observe()
            }

            is ApprovalsAction.SetPeople -> {
                // This comparison is made before updateState so it sees the old values; a change
                // to userNames alone does not restart observation.
                val changed = state.value.actorId != action.actorId || state.value.actorRole != action.role
                updateState { it.copy(actorId = action.actorId, actorRole = action.role, userNames = action.userNames) }
                if (changed) observe()
            }

            is ApprovalsAction.SelectTab -> updateState { it.copy(tab = action.tab) }

            is ApprovalsAction.OpenRequest -> openRequest(action.requestId)
            ApprovalsAction.CloseRequest -> closeRequest()

            is ApprovalsAction.SetDisposition -> updateState {
                // Adding the pair replaces any earlier disposition for the same orderItemId.
                it.copy(dispositions = it.dispositions + (action.orderItemId to action.disposition))
            }

            is ApprovalsAction.SetNote -> updateState { it.copy(note = action.note, showErrors = false) }

            ApprovalsAction.Approve -> decide(ReturnApprovalDecision.APPROVE)

            ApprovalsAction.StartReject -> updateState { it.copy(isRejecting = true, showErrors = false) }
            ApprovalsAction.CancelReject -> updateState { it.copy(isRejecting = false, showErrors = false) }
            ApprovalsAction.ConfirmReject -> {
                if (state.value.note.isBlank()) {
                    // A rejection requires a note.
                    updateState { it.copy(showErrors = true) }
                } else {
                    decide(ReturnApprovalDecision.REJECT)
                }
            }

            ApprovalsAction.OpenStockCorrections -> updateState {
                it.copy(event = ApprovalsEvent.OpenStockTracker)
            }

            // The UI must send this after it handles an event, or the same event stays in state.
            ApprovalsAction.ConsumeEvent -> updateState { it.copy(event = null) }
        }
    }

    private fun observe() {
        // Observation begins only when a business is set and the actor id is not blank. Both Start
        // and SetPeople route here, so the later of the two can start it.
        val bizId = state.value.businessId ?: return
        val userId = state.value.actorId
        if (userId.isBlank()) return
        val role = state.value.actorRole
        observeJob?.cancel()
        observeJob = screenModelScope.launch {
            // combine emits only after both flows have produced a value, then again on each new
            // value from either flow, pairing it with the latest value from the other.
            combine(
                pendingApprovals.observe(bizId, userId, role),
                approvalLocal.observeRequestsByBusinessId(bizId),
            ) { pending, all -> pending to all }
                .collect { (pending, all) ->
                    updateState { current ->
                        val decided = all
                            .filter { it.status != ReturnApprovalStatus.PENDING && it.decidedAt != null }
                            .sortedByDescending { it.decidedAt }
                            .take(DECIDED_LIMIT)

                        // Keep the open request selected, refreshed with its latest copy
                        // when one is present.
                        val selected = current.selected?.let { open ->
                            all.firstOrNull { it.id == open.id } ?: open
                        }

                        current.copy(
                            pending = pending.returnRequests,
                            decided = decided,
                            stockPendingCount = pending.stockAdjustments,
                            selected = selected,
                        )
                    }
                }
        }
    }

    /**
     * Both lists are searched, so decided requests open too; an unknown id is ignored.
     */
    private fun openRequest(requestId: String) {
        val request = (state.value.pending + state.value.decided).firstOrNull { it.id == requestId } ?: return
        updateState {
            it.copy(
                selected = request,
                // Start from the cashier's disposition for each line.
                dispositions = request.linesToReturn.associate { line -> line.orderItemId to line.disposition },
                note = "",
                isRejecting = false,
                showErrors = false,
            )
        }
    }

    private fun closeRequest() {
        updateState {
            it.copy(
                selected = null,
                dispositions = emptyMap(),
                note = "",
                isRejecting = false,
                showErrors = false,
            )
        }
    }

    /**
     * Nothing happens without a selected request or while a decision is already in flight.
     */
    private fun decide(decision: ReturnApprovalDecision) {
        val current = state.value
        val request = current.selected ?: return
        if (current.isDeciding) return

        // Refuse to decide a request that is no longer pending.
        if (current.pending.none { it.id == request.id }) {
            updateState { it.copy(event = ApprovalsEvent.ShowSnackbar("This request was already decided")) }
            return
        }

        screenModelScope.launch {
            updateState { it.copy(isDeciding = true) }
            // The dispositions and note sent are the ones captured in current before launch; edits
            // made during the call are not sent.
            when (val result = decisionUseCase.decide(request.id, decision, current.dispositions, current.note)) {
                is DataResult.Success -> {
                    // closeRequest clears the selection and form first; the next update clears
                    // isDeciding and names the requester using the request returned in
                    // result.data.
                    closeRequest()
                    updateState { it.copy(isDeciding = false, event = ApprovalsEvent.ShowSnackbar(decisionMessage(decision, result.data))) }
                }

                is DataResult.Error -> {
                    // Decisions need a connection; report the failure.
                    val verb = if (decision == ReturnApprovalDecision.APPROVE) "approve" else "reject"
                    updateState {
                        it.copy(
                            isDeciding = false,
                            event = ApprovalsEvent.ShowSnackbar("Couldn't $verb this return. You need a connection to decide."),
                        )
                    }
                }
            }
        }
    }

    private fun decisionMessage(decision: ReturnApprovalDecision, request: ReturnApprovalRequestDomain): String {
        // If userNames has no entry for the requester id, the text says "The cashier" instead.
        val who = state.value.userNames[request.requestedBy] ?: "The cashier"
        return when (decision) {
            ReturnApprovalDecision.APPROVE -> "Approved. $who can now record the return."
            ReturnApprovalDecision.REJECT -> "Rejected. $who will see your note."
        }
    }

    override fun onDispose() {
        // The collection is cancelled before the base class disposes.
        observeJob?.cancel()
        super.onDispose()
    }
}

