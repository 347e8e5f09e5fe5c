package com.garmenix.project.ui.screens.approvals

import com.garmenix.project.domain.models.ReturnDisposition
import com.garmenix.project.domain.models.supabase.DomainPredefinedRole
import com.garmenix.project.ui.utils.UiAction

/**
 * The closed intent vocabulary of the approvals screen.
 *
 * No `Set*Text`, no `On*Click`, no loading/error action.
 */
sealed interface ApprovalsAction : UiAction {
    /** Start the screen for the given `businessId`. */
    data class Start(val businessId: String) : ApprovalsAction

    /** Screen-entry people data (map + actor role + actor id). */
    data class SetPeople(
        val userNames: Map<String, String>,
        val role: DomainPredefinedRole?,
        val actorId: String,
    ) : ApprovalsAction

    data class SelectTab(val tab: ApprovalsTab) : ApprovalsAction

    /** Open the given request. */
    data class OpenRequest(val requestId: String) : ApprovalsAction

    data object CloseRequest : ApprovalsAction

    /**
     * Keyed by order item, so each line of the open request keeps its own disposition.
     */
    data class SetDisposition(val orderItemId: String, val disposition: ReturnDisposition) : ApprovalsAction

    /**
     * Carries no request id, so the note applies to whichever request is open.
     */
    data class SetNote(val note: String) : ApprovalsAction

    data object Approve : ApprovalsAction

    /**
     * Rejection is split into start, cancel and confirm steps, none of which names a request.
     */
    data object StartReject : ApprovalsAction

    data object CancelReject : ApprovalsAction

    data object ConfirmReject : ApprovalsAction

    data object OpenStockCorrections : ApprovalsAction

    /** Consume the one-shot snackbar / navigation. */
    data object ConsumeEvent : ApprovalsAction
}
