/*
 * Renders the return sheet for one order from OrderReturnUiState and picks one of three layouts
 * from the approval panel: a status section while a request is in a non-approved state, an
 * approved view with a submit button, or the editable return form. The composable holds no state
 * of its own. Every edit goes out as an OrderReturnAction through onAction, and final submission
 * goes through onSubmit. In the editable form, the primary button sends RequestApproval instead of
 * onSubmit whenever approvalBlock is set.
 */
package com.garmenix.project.ui.screens.composables.order.returns

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.foundation.BorderStroke
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import androidx.compose.ui.text.font.FontWeight
import com.garmenix.project.ui.screens.composables.order.returns.utils.explanation
import com.garmenix.project.ui.screens.composables.order.returns.utils.title
import com.garmenix.project.ui.theme.OraSemanticColors
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garmenix.project.common.utils.toKsh
import com.garmenix.project.domain.models.ExchangeMode
import com.garmenix.project.domain.models.ReturnDisposition
import com.garmenix.project.domain.models.ReturnOutcome
import com.garmenix.project.domain.utils.toOrderCode
import com.garmenix.project.ui.screens.composables.common.sheet.SheetChoiceChip
import com.garmenix.project.ui.screens.composables.common.sheet.SheetPrimaryButton
import com.garmenix.project.ui.screens.composables.common.sheet.SheetSectionLabel
import com.garmenix.project.ui.screens.composables.common.sheet.SheetTextActions
import com.garmenix.project.ui.screens.composables.common.sheet.SheetTitle
import com.garmenix.project.ui.screens.composables.order.returns.utils.ReturnApprovalPanel
import com.garmenix.project.ui.screens.composables.order.returns.utils.approvalPanel
import com.garmenix.project.ui.screens.composables.order.returns.utils.approvalRequestHint
import com.garmenix.project.ui.screens.composables.order.returns.utils.OrderReturnReasons
import com.garmenix.project.ui.screens.composables.order.returns.utils.returnFormNudge
import com.garmenix.project.ui.screens.composables.order.returns.utils.returnItemsHeading
import com.garmenix.project.ui.screens.composables.order.returns.utils.returnSubmitLabel
import com.garmenix.project.ui.screens.orders.returns.OrderReturnAction
import com.garmenix.project.ui.screens.orders.returns.OrderReturnUiState
import com.garmenix.project.ui.theme.oraSemanticColors

@Composable
fun OrderReturnForm(
    state: OrderReturnUiState,
    onAction: (OrderReturnAction) -> Unit,
    onSubmit: () -> Unit,
    modifier: Modifier = Modifier,
    userNames: Map<String, String> = emptyMap(),
) {
    val colors = oraSemanticColors()
    // When the order is missing, the composable returns before emitting anything, so the sheet
    // renders empty.
    val order = state.order ?: return

    // Counts item ids with a positive quantity, not units. For example, quantities {a=2.0, b=0.0,
    // c=0.5} give 2, and every button and section below is gated on this count being above zero.
    val returning = state.quantities.count { it.value > 0.0 }
    val panel = state.approvalPanel()
    val approval = state.approvalRequest
    // Null when there is no request, no decider id, or the id is absent from userNames, so callers
    // must accept a missing name.
    val decidedByName = approval?.decidedBy?.let { userNames[it] }
    // Lets the status and approved sections look up order items by id without scanning the list.
    val orderItemsById = order.items.associateBy { it.id }

    // The approved branch requires both the APPROVED panel and a non-null request. Any other state
    // falls back to the refund cap line.
    val sheetSubtitle =
        if (panel == ReturnApprovalPanel.APPROVED && approval != null) {
            // A refund amount of zero or less gives the text "approved return" instead of a
            // shilling figure. For example, 0 becomes "approved return" and 1500 becomes "approved
            // " plus toKsh(1500).
            val refundPart = approval.refundAmount
                .takeIf { it > 0 }
                ?.let { "approved ${toKsh(it)}" }
                ?: "approved return"
            "Order #${toOrderCode(order.orderId)} · $refundPart"
        } else {
            "Order #${toOrderCode(order.orderId)} · you can refund up to ${toKsh(state.refundCap)}"
        }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        SheetTitle("Return items", sheetSubtitle, colors)

        // Reached for any panel other than NONE or APPROVED that has a request. This branch has no
        // submit button, and it is the only branch that receives isOnline.
        if (approval != null && panel != ReturnApprovalPanel.NONE && panel != ReturnApprovalPanel.APPROVED) {
            OrderReturnApprovalStatusSection(
                request = approval,
                panel = panel,
                isOnline = state.isOnline,
                deciderName = decidedByName,
                orderItems = orderItemsById,
                colors = colors,
                onAction = onAction,
            )
        } else if (approval != null && panel == ReturnApprovalPanel.APPROVED) {
            // The approved request is shown read-only, but the quantities and the outcome used for
            // submission still come from state.
            OrderReturnApprovedSection(
                request = approval,
                deciderName = decidedByName,
                orderItems = orderItemsById,
                colors = colors,
            )
            // The refund section appears only for REFUND with at least one returning line, the
            // same rule the editable form uses.
            if (state.outcome == ReturnOutcome.REFUND && returning > 0) {
                OrderReturnRefundSection(state, returning, colors, onAction)
            }
            // Disabled while nothing is returning or a save is running. During a save, the label
            // switches to "Saving…" so a second tap cannot start a second submit.
            SheetPrimaryButton(
                text = if (state.isSaving) "Saving…" else returnSubmitLabel(state.outcome, state.refundTotal),
                enabled = returning > 0 && !state.isSaving,
                colors = colors,
                modifier = Modifier.fillMaxWidth(),
                onClick = onSubmit,
            )
            // Here the primary text action withdraws the approval request instead of submitting.
            SheetTextActions(
                colors = colors,
                dismissLabel = "Close",
                onDismiss = { onAction(OrderReturnAction.CloseForm) },
                primaryLabel = "Cancel approval",
                onPrimary = { onAction(OrderReturnAction.CancelApprovalRequest) },
            )
        } else {
            // The editable form is reached when there is no request or the panel is NONE.
            SheetSectionLabel("Choose what the customer wants", colors)
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Outcomes appear in enum declaration order. EXCHANGE is dropped only when the
                // policy's exchange mode is OFF, and if it is dropped while already selected, no
                // card shows as selected.
                ReturnOutcome.entries
                    .filterNot { it == ReturnOutcome.EXCHANGE && state.policy.exchangeMode == ExchangeMode.OFF }
                    .forEach { outcome ->
                        OrderReturnOutcomeOption(
                            outcome = outcome,
                            selected = state.outcome == outcome,
                            colors = colors,
                            onSelect = { onAction(OrderReturnAction.SetOutcome(outcome)) },
                        )
                    }
            }

            SheetSectionLabel(returnItemsHeading(state.outcome), colors)
            Column {
                // Items missing from the maps default to quantity 0.0 and disposition RESTOCK, so
                // a line nobody has touched counts as not returning.
                state.lines.forEachIndexed { index, line ->
                    val qty = state.quantities[line.item.id] ?: 0.0
                    val disp = state.dispositions[line.item.id] ?: ReturnDisposition.RESTOCK
                    // For REPLACE, this is false and is passed as showRefund, which hides the
                    // disposition and refund controls for every line.
                    val showDisposition = state.outcome != ReturnOutcome.REPLACE
                    OrderReturnLineItem(
                        line = line,
                        quantity = qty,
                        disposition = disp,
                        showRefund = showDisposition,
                        colors = colors,
                        onQuantityChange = { onAction(OrderReturnAction.SetQuantity(line.item.id, it)) },
                        onDispositionChange = { onAction(OrderReturnAction.SetDisposition(line.item.id, it)) },
                    )
                    // The divider goes between rows only. The last row has none, and a single row
                    // has no divider at all.
                    if (index < state.lines.lastIndex) {
                        HorizontalDivider(thickness = 0.5.dp, color = colors.divider)
                    }
                }
            }

            SheetSectionLabel("Pick why they're returning it", colors)
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // A chip is highlighted only on exact string equality with state.reason. Typing
                // sends the same SetReason action, so typing a preset's exact text also highlights
                // that chip.
                OrderReturnReasons.forEach { reason ->
                    SheetChoiceChip(
                        label = reason,
                        selected = state.reason == reason,
                        colors = colors,
                        onClick = { onAction(OrderReturnAction.SetReason(reason)) },
                    )
                }
            }
            // The error styling and message appear only after showErrors is set, so an empty
            // reason is not flagged before the first submit attempt. A reason made only of spaces
            // counts as blank.
            OutlinedTextField(
                value = state.reason,
                onValueChange = { onAction(OrderReturnAction.SetReason(it)) },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("Or type a reason") },
                supportingText = if (state.showErrors && state.reason.isBlank()) {
                    { Text("A reason is required") }
                } else {
                    null
                },
                isError = state.showErrors && state.reason.isBlank(),
                singleLine = true,
                shape = RoundedCornerShape(12.dp),
            )
            OutlinedTextField(
                value = state.note,
                onValueChange = { onAction(OrderReturnAction.SetNote(it)) },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("Note (optional)") },
                singleLine = false,
                minLines = 2,
                shape = RoundedCornerShape(12.dp),
            )

            // The refund and exchange sections depend on the chosen outcome, and each is shown
            // only once at least one line is returning.
            if (state.outcome == ReturnOutcome.REFUND && returning > 0) {
                OrderReturnRefundSection(state, returning, colors, onAction)
            }
            if (state.outcome == ReturnOutcome.EXCHANGE && returning > 0) {
                OrderReturnExchangeCustomerSection(state, colors, onAction)
            }

            // An approval block hint takes priority over the step nudge. The nudge is used only
            // when approvalBlock is null.
            val blockReasonLabel = state.approvalBlock?.let { approvalRequestHint(it) }
            val hint = blockReasonLabel
                ?: returnFormNudge(state.outcome, returning, state.reason.isNotBlank())

            ReturnStepNudge(message = hint, colors = colors)

            // Any non-null block turns the primary button into an approval request, whatever the
            // block's kind.
            val canRequest = state.approvalBlock != null
            SheetPrimaryButton(
                text = when {
                    state.isSaving -> "Saving…"
                    returning == 0 -> "Tap + on an item first"
                    canRequest && state.refundTotal > 0 -> "Request approval · ${toKsh(state.refundTotal)}"
                    canRequest -> "Request approval"
                    else -> returnSubmitLabel(state.outcome, state.refundTotal)
                },
                enabled = returning > 0 && !state.isSaving,
                colors = colors,
                modifier = Modifier.fillMaxWidth(),
                onClick = {
                    if (canRequest) {
                        // Sends the request through onAction, so onSubmit is never called while
                        // approvalBlock is set.
                        onAction(OrderReturnAction.RequestApproval)
                    } else {
                        // Direct submission without a block goes to the caller's onSubmit
                        // callback.
                        onSubmit()
                    }
                },
            )
            // No primary text action is passed here, so only the Cancel action is shown, and it
            // closes the form.
            SheetTextActions(
                colors = colors,
                dismissLabel = "Cancel",
                onDismiss = { onAction(OrderReturnAction.CloseForm) },
            )
        }
    }
}

/** One selectable outcome card: its title and what it means for the customer and the sale. */
@Composable
private fun OrderReturnOutcomeOption(
    outcome: ReturnOutcome,
    selected: Boolean,
    colors: OraSemanticColors,
    onSelect: () -> Unit,
) {
    // The whole card is clickable, and selection changes both its fill and its border color. The
    // border width stays 1.5.dp in both states, so selecting a card does not shift the layout.
    Surface(
        onClick = onSelect,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = if (selected) colors.accentContainer else colors.card,
        border = BorderStroke(1.5.dp, if (selected) colors.accent else colors.cardBorder),
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            // The title and explanation text come from the outcome's extension functions, so this
            // card needs no changes when an outcome's wording changes.
            Text(outcome.title(), color = colors.text, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            Text(outcome.explanation(), color = colors.muted, fontSize = 12.sp, lineHeight = 16.sp)
        }
    }
}

/** The "what to do next" line under the form. */
@Composable
private fun ReturnStepNudge(message: String, colors: OraSemanticColors) {
    Text(text = message, color = colors.muted, fontSize = 13.sp, lineHeight = 18.sp)
}
