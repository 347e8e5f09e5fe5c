package com.garmenix.project.ui.screens.composables.order.returns.utils

import com.garmenix.project.common.utils.toKsh
import com.garmenix.project.domain.models.ReturnApprovalBlock
import com.garmenix.project.domain.models.ReturnApprovalRequestDomain
import com.garmenix.project.domain.models.ReturnApprovalStatus
import com.garmenix.project.domain.models.ReturnDisposition
import com.garmenix.project.domain.models.ReturnOutcome
import com.garmenix.project.ui.screens.orders.returns.OrderReturnUiState

/** Which approval panel the sheet shows for the current request. */
fun OrderReturnUiState.approvalPanel(): ReturnApprovalPanel {
    // No request means no panel.
    val request = approvalRequest ?: return ReturnApprovalPanel.NONE
    return when (request.status) {
        // Pending splits on sync: WAITING once it has synced, QUEUED while it has not.
        ReturnApprovalStatus.PENDING ->
            if (request.isSynced) ReturnApprovalPanel.WAITING else ReturnApprovalPanel.QUEUED

        ReturnApprovalStatus.APPROVED ->
            // Shown only for the approval applied here, while nothing still blocks the return.
            if (appliedApprovalId == request.id && approvalBlock == null) ReturnApprovalPanel.APPROVED
            else ReturnApprovalPanel.NONE

        // A rejection stays shown until its own id is dismissed. A later rejected request with
        // another id shows again.
        ReturnApprovalStatus.REJECTED ->
            if (request.id in dismissedRequestIds) ReturnApprovalPanel.NONE
            else ReturnApprovalPanel.REJECTED

        // Cancelled and completed requests need no panel.
        ReturnApprovalStatus.CANCELLED,
        ReturnApprovalStatus.COMPLETED -> ReturnApprovalPanel.NONE
    }
}

/** Who can approve the blocked return. */
fun approverLabel(block: ReturnApprovalBlock): String =
    if (block.ownerOnly) "the owner" else "a manager or the owner"

/** Why the return is blocked, and that it can be sent for approval. */
fun approvalRequestHint(block: ReturnApprovalBlock): String {
    // "them" for the owner alone, "one of them" for manager or owner. This follows the message's
    // "Ask …" sentence.
    val them = if (block.ownerOnly) "them" else "one of them"
    return "${approvalBlockMessage(block)} Or send it to $them to approve from their phone."
}

/** The confirmation after a request is made, worded for whether it actually left. */
fun approvalRequestSentMessage(block: ReturnApprovalBlock, isOnline: Boolean): String {
    return if (isOnline) "Sent to ${approverLabel(block)} for approval"
    else "Saved. It will send to ${approverLabel(block)} when you're back online"
}

/** What the panel says for a request that has not synced yet. */
fun approvalQueuedText(request: ReturnApprovalRequestDomain, isOnline: Boolean): Pair<String, String> {
    val who = approverLabel(request.block)
    // A sync error is shown only while online and is checked first, so an online failure never
    // reads "Sending". The offline branch capitalises who to start a sentence, e.g. "The owner".
    return when {
        request.syncError != null && isOnline -> "Couldn't send this request yet" to
                "Ora will keep trying. ${request.syncError}"

        isOnline -> "Sending to $who…" to "This only takes a moment while you're online."

        else -> "Saved. It will send when you're back online" to
                "${who.replaceFirstChar { it.uppercase() }} can't see this request until this device connects. " +
                "You can close this sheet. The request stays on this order."
    }
}

/** What the panel says while an approver has the request and no answer is back yet. */
fun approvalWaitingText(request: ReturnApprovalRequestDomain): Pair<String, String> {
    val who = approverLabel(request.block)
    return "Waiting for $who to approve" to
            "They can approve it from their own phone once it syncs. " +
            "Close this and serve other customers. The answer shows up on this order."
}

/**
 * Labels the submit button with what it records and, where money moves, how much.
 */
fun returnSubmitLabel(outcome: ReturnOutcome, refundTotal: Double): String = when {
    // Replacement moves no money, so no amount. Exchange shows refundTotal as credit, and every
    // other outcome is labelled a refund.
    outcome == ReturnOutcome.REPLACE ->
        "Record replacement"

    outcome == ReturnOutcome.EXCHANGE ->
        "Next: pick the new item · ${refundTotal.toKsh()} credit"

    else ->
        "Record refund · ${refundTotal.toKsh()}"
}

/**
 * Exhaustive when, so a new disposition must get a label here.
 */
fun dispositionLabel(disposition: ReturnDisposition): String = when (disposition) {
    ReturnDisposition.RESTOCK -> "Back to stock"
    ReturnDisposition.DAMAGED -> "Damaged"
    ReturnDisposition.NO_STOCK -> "Service"
}
