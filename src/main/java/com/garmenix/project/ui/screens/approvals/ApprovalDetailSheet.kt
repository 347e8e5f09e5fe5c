/*
 * Shows a modal bottom sheet where one return request is reviewed and, when allowed, approved or
 * rejected. The sheet keeps no decision state of its own: every tap or keystroke is sent to
 * onAction as an ApprovalsAction, and the note, the per-line dispositions and the rejecting and
 * deciding flags are read back from ApprovalsUiState on the next composition. ApprovalDetailSheet
 * lays out the sale facts and the lines. It hands each line to ApprovalDetailLine, each label and
 * value pair to ApprovalDetailRow, and the decision controls to ApprovalDetailActions. Rejecting
 * takes two steps: the Reject button sends StartReject, and the ConfirmReject and CancelReject
 * controls appear only while state.isRejecting is true.
 */
package com.garmenix.project.ui.screens.approvals

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.common.utils.toKsh
import com.garmenix.project.common.utils.toTitleCase
import com.garmenix.project.domain.models.ReturnApprovalRequestDomain
import com.garmenix.project.domain.models.ReturnDisposition
import com.garmenix.project.domain.utils.formatQuantity
import com.garmenix.project.domain.utils.toOrderCode
import com.garmenix.project.ui.screens.approvals.utils.approvalBlockReason
import com.garmenix.project.ui.screens.approvals.utils.approvalOutcomeLabel
import com.garmenix.project.ui.screens.approvals.utils.approvalTimeLabel
import com.garmenix.project.ui.screens.approvals.utils.soldAgoLabel
import com.garmenix.project.ui.screens.composables.common.sheet.SheetChoiceChip
import com.garmenix.project.ui.screens.composables.common.sheet.SheetPrimaryButton
import com.garmenix.project.ui.screens.composables.common.sheet.SheetSectionLabel
import com.garmenix.project.ui.screens.composables.common.sheet.SheetTextActions
import com.garmenix.project.ui.screens.composables.common.sheet.SheetTitle
import com.garmenix.project.ui.screens.composables.order.returns.utils.dispositionLabel
import com.garmenix.project.ui.theme.OraSemanticColors

/**
 * Decision sheet for one return request: the sale, the returned lines and the refund.
 * When the user can decide, non-service lines get a disposition choice and the
 * approve/reject actions are shown; otherwise the sheet is read-only.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ApprovalDetailSheet(
    request: ReturnApprovalRequestDomain,
    state: ApprovalsUiState,
    canDecide: Boolean,
    colors: OraSemanticColors,
    onAction: (ApprovalsAction) -> Unit
) {
    // Skipping the partially expanded stop opens the sheet at full height, which suits content
    // that is long and already scrolls.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Names are looked up by the requester id, and an unknown id shows "Staff". The same name is
    // reused in the note label, the error text and the consequence text below.
    val requesterName = state.userNames[request.requestedBy] ?: "Staff"

    // Swiping the sheet away or tapping outside it is reported as CloseRequest, the same action
    // the read-only Close button sends.
    ModalBottomSheet(
        onDismissRequest = { onAction(ApprovalsAction.CloseRequest) },
        sheetState = sheetState,
        containerColor = MaterialTheme.colorScheme.surface
    ) {
        // The vertical scroll keeps the actions reachable when a request has many lines. spacedBy
        // puts the same 14dp gap between every child, dividers included.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp)
                .padding(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            SheetTitle(
                title = "Return request",
                subtitle = "$requesterName · ${approvalTimeLabel(request.requestedAt)}",
                colors = colors
            )

            // Why this request needs a decision.
            Text(
                text = "Why it needs you: ${approvalBlockReason(request.block)}",
                fontSize = 14.sp,
                lineHeight = 19.sp,
                color = colors.warningText,
                modifier = Modifier
                    .fillMaxWidth()
                    .background(colors.warningContainer, RoundedCornerShape(12.dp))
                    .padding(12.dp)
            )

            SheetSectionLabel("Sale", colors = colors)
            ApprovalDetailRow("Order", "#${toOrderCode(request.orderId)}", colors)
            // soldAgoLabel can return null, and in that case the Sold row is left out entirely
            // rather than shown empty.
            soldAgoLabel(request.soldAt)?.let { ApprovalDetailRow("Sold", it, colors) }
            ApprovalDetailRow("Customer wants", approvalOutcomeLabel(request.outcome), colors)
            ApprovalDetailRow("Reason", request.reason, colors)
            request.note?.let { ApprovalDetailRow("Note", it, colors) }

            SheetSectionLabel(
                if (canDecide) "Items · choose where each one goes" else "Items",
                colors = colors
            )
            // Every line is looked up in linesToReturn by orderItemId. If there is no match, or
            // the match has no disposition, the disposition the customer asked for is used.
            request.lines.forEachIndexed { index, line ->
                // Without a decision to make, show the disposition recorded in the lines to return.
                val decidedDisposition = request.linesToReturn
                    .firstOrNull { item -> item.orderItemId == line.orderItemId }
                    ?.disposition
                    ?: line.disposition
                // While deciding, chosen is the pending pick stored in state.dispositions, or the
                // asked disposition until the user picks. For example, if a line was asked as
                // RESTOCK and the user taps Damaged, SetDisposition stores DAMAGED, chosen becomes
                // DAMAGED and the line shows "Changed". Service lines are never editable, even
                // when canDecide is true.
                ApprovalDetailLine(
                    name = line.name,
                    quantity = line.quantity,
                    value = line.value,
                    asked = line.disposition,
                    chosen = if (!canDecide) decidedDisposition
                        else state.dispositions[line.orderItemId] ?: line.disposition,
                    editable = canDecide && !line.isService,
                    colors = colors,
                    onChoose = { disposition ->
                        onAction(ApprovalsAction.SetDisposition(line.orderItemId, disposition))
                    }
                )
                // Dividers go only between lines. With three lines, lastIndex is 2, so dividers
                // follow index 0 and index 1. With no lines, nothing is drawn.
                if (index < request.lines.lastIndex) {
                    HorizontalDivider(thickness = 0.5.dp, color = colors.divider)
                }
            }

            Row(verticalAlignment = Alignment.CenterVertically) {
                // Only a strictly positive amount is labelled "Refund". Zero or a negative amount
                // reads "Refund (none)", but the amount is still formatted beside it.
                Text(
                    text = if (request.refundAmount > 0) "Refund" else "Refund (none)",
                    fontSize = 14.sp,
                    color = colors.muted,
                    modifier = Modifier.weight(1f)
                )
                Text(
                    text = toKsh(request.refundAmount),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    color = colors.text
                )
            }

            // Without permission to decide, the sheet shows only the recorded decision note, if
            // there is one, and a Close action.
            if (canDecide) {
                ApprovalDetailActions(
                    state = state,
                    requestedBy = requesterName,
                    colors = colors,
                    onAction = onAction
                )
            } else {
                request.decisionNote?.let { ApprovalDetailRow("Decision note", it, colors) }
                SheetTextActions(
                    dismissLabel = "Close",
                    onDismiss = { onAction(ApprovalsAction.CloseRequest) },
                    colors = colors
                )
            }
        }
    }
}

@Composable
private fun ApprovalDetailActions(
    state: ApprovalsUiState,
    requestedBy: String,
    colors: OraSemanticColors,
    onAction: (ApprovalsAction) -> Unit
) {
    // The error shows only when all three are true: the user is rejecting, showErrors is set, and
    // the note is blank. A note of only spaces counts as blank. Typing any visible character
    // clears the error without changing showErrors.
    val noteFieldIsInvalid = state.isRejecting && state.showErrors && state.note.isBlank()
    // A null value removes the supporting-text slot, so no empty space is kept under the field
    // when the note is valid.
    val noteSupporting: @Composable (() -> Unit)? = if (noteFieldIsInvalid) {
        { Text("Add a note so $requestedBy knows why") }
    } else {
        null
    }
    // The field is controlled. It displays state.note, and each edit goes through SetNote, so the
    // text changes only if the action handler writes the new value back into state.
    OutlinedTextField(
        value = state.note,
        onValueChange = { text -> onAction(ApprovalsAction.SetNote(text)) },
        modifier = Modifier.fillMaxWidth(),
        label = {
            Text(
                if (state.isRejecting) "Note to $requestedBy (required)"
                else "Note to $requestedBy (optional)"
            )
        },
        supportingText = noteSupporting,
        isError = noteFieldIsInvalid,
        minLines = 2,
        shape = RoundedCornerShape(12.dp)
    )

    // Only one of the two action groups is shown. Rejecting mode replaces Approve with the confirm
    // and back controls.
    if (state.isRejecting) {
        // The consequence of rejecting is stated before the button.
        Text(
            text = "$requestedBy will see your note, and the return form closes on their device. Nothing is refunded.",
            fontSize = 13.sp,
            color = colors.muted
        )
        // Disabling the button while isDeciding is true stops the same decision from being sent
        // again while one is in progress. The label switches to show that progress.
        SheetPrimaryButton(
            text = if (state.isDeciding) "Rejecting…" else "Reject return",
            enabled = !state.isDeciding,
            colors = colors,
            modifier = Modifier.fillMaxWidth(),
            onClick = { onAction(ApprovalsAction.ConfirmReject) }
        )
        // Back sends CancelReject, which leaves rejecting mode. It does not close the sheet.
        SheetTextActions(
            dismissLabel = "Back",
            onDismiss = { onAction(ApprovalsAction.CancelReject) },
            colors = colors
        )
    } else {
        Text(
            text = "$requestedBy completes the refund on their device once your answer syncs.",
            fontSize = 13.sp,
            color = colors.muted
        )
        // Approve sends the decision at once. Unlike rejecting, it has no confirm step and does
        // not require a note.
        SheetPrimaryButton(
            text = if (state.isDeciding) "Approving…" else "Approve",
            enabled = !state.isDeciding,
            colors = colors,
            modifier = Modifier.fillMaxWidth(),
            onClick = { onAction(ApprovalsAction.Approve) }
        )
        // This button only sends StartReject to enter rejecting mode. Nothing is rejected until
        // ConfirmReject is sent.
        OutlinedButton(
            onClick = { onAction(ApprovalsAction.StartReject) },
            modifier = Modifier.fillMaxWidth(),
            enabled = !state.isDeciding
        ) {
            Text("Reject", color = colors.negative)
        }
    }
}

/** One returned line: name, quantity and value, then its disposition beneath it. */
@Composable
private fun ApprovalDetailLine(
    name: String,
    quantity: Double,
    value: Double,
    asked: ReturnDisposition,
    chosen: ReturnDisposition,
    editable: Boolean,
    colors: OraSemanticColors,
    onChoose: (ReturnDisposition) -> Unit
) {
    // The top row holds the text block, which takes the spare width, with the optional badge at
    // the end. The disposition choice or label sits below.
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = "${name.toTitleCase()} × ${formatQuantity(quantity)}",
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Medium,
                    color = colors.text
                )
                Text(
                    text = toKsh(value),
                    fontSize = 13.sp,
                    color = colors.muted
                )
            }
            // The badge compares the current choice with what the customer asked for. In read-only
            // mode it therefore marks lines whose recorded disposition differs from the request.
            if (chosen != asked) {
                Text(
                    text = "Changed",
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                    color = colors.warningText
                )
            }
        }
        if (editable) {
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Only RESTOCK and DAMAGED are offered. If chosen is any other ReturnDisposition
                // value, no chip appears selected.
                listOf(ReturnDisposition.RESTOCK, ReturnDisposition.DAMAGED).forEach { option ->
                    SheetChoiceChip(
                        label = dispositionLabel(option),
                        selected = chosen == option,
                        colors = colors,
                        onClick = { onChoose(option) }
                    )
                }
            }
        } else {
            // Non-editable lines, meaning service lines or any line when the user cannot decide,
            // show only the label of chosen.
            Text(
                text = dispositionLabel(chosen),
                fontSize = 13.sp,
                color = colors.muted
            )
        }
    }
}

/**
 * Lays out a label and a value side by side, giving the label 40% of the row and the value 60%.
 * Top alignment keeps the label level with the first line of a value that wraps.
 */
@Composable
private fun ApprovalDetailRow(
    label: String,
    value: String,
    colors: OraSemanticColors
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = label,
            fontSize = 14.sp,
            color = colors.muted,
            modifier = Modifier.weight(0.4f)
        )
        Text(
            text = value,
            fontSize = 14.sp,
            color = colors.text,
            modifier = Modifier.weight(0.6f)
        )
    }
}
