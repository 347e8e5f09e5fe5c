/*
 * Renders an order's returns block: the approval request is narrowed to one that should still
 * show, then a section label, that request's card (if any) and one history card per return are
 * drawn. Display names come from the passed user map with a fallback, and each history card gets
 * the order's items keyed by id plus its linked exchange order.
 */
package com.garmenix.project.ui.screens.composables.order.returns

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garmenix.project.domain.models.ReturnApprovalStatus
import com.garmenix.project.domain.models.supabase.OrderItemDomain
import com.garmenix.project.ui.screens.composables.common.sheet.SheetSectionLabel
import com.garmenix.project.ui.screens.orders.returns.OrderReturnUiState
import com.garmenix.project.ui.theme.oraSemanticColors

/**
 * Returns history list + active return approval request card.
 */
@Composable
fun OrderReturnsSection(
    state: OrderReturnUiState,
    userNames: Map<String, String>,
    onOpenOrder: (String) -> Unit,
    onOpenApprovalRequest: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Rejected requests stay visible until the user dismisses them.
    val activeRequest = state.approvalRequest.takeIf { req ->
        req != null && (
            req.status == ReturnApprovalStatus.PENDING ||
            req.status == ReturnApprovalStatus.APPROVED ||
            (req.status == ReturnApprovalStatus.REJECTED && req.id !in state.dismissedRequestIds)
        )
    }

    // Nothing is emitted, not even the label, when there are no returns and no request passes the
    // filter; for example, a dismissed REJECTED request with an empty returns list hides the whole
    // section.
    if (state.returns.isEmpty() && activeRequest == null) return

    val colors = oraSemanticColors()
    // Keyed by item id so each history card can look up the items it references; a missing order
    // or item list yields an empty map rather than null.
    val orderItemMap: Map<String, OrderItemDomain> =
        state.order?.items?.associateBy { it.id } ?: emptyMap()

    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        SheetSectionLabel("Returns", colors)

        if (activeRequest != null) {
            // A requester id with no entry in userNames falls back to the literal "Staff".
            val requestedByName = userNames[activeRequest.requestedBy] ?: "Staff"
            OrderReturnApprovalRequestItem(
                request = activeRequest,
                requestedByName = requestedByName,
                colors = colors,
                onOpen = onOpenApprovalRequest,
            )
        }

        state.returns.forEach { returnDomain ->
            val returnedByName = userNames[returnDomain.returnedBy] ?: "Staff"
            // Null both when the return has no exchange order id and when that id has no entry in
            // exchangeOrders, so the card cannot tell these cases apart.
            val exchangeOrder = returnDomain.exchangeOrderId?.let { state.exchangeOrders[it] }
            OrderReturnHistoryItem(
                orderReturn = returnDomain,
                returnedByName = returnedByName,
                exchangeOrder = exchangeOrder,
                orderItems = orderItemMap,
                colors = colors,
                onOpenOrder = onOpenOrder,
            )
        }
    }
}
