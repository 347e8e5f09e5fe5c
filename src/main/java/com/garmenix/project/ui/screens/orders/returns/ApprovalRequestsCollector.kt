/*
 * Collects approval request lists into the return screen state. Only the first request is kept,
 * then the approved draft and the approval blocker are applied in that order; with(model) puts
 * those member extensions in scope.
 */
package com.garmenix.project.ui.screens.orders.returns

import com.garmenix.project.domain.models.ReturnApprovalRequestDomain

import kotlinx.coroutines.flow.FlowCollector

private class ApprovalRequestsCollector(
    private val model: OrderReturnScreenModel
) : FlowCollector<List<ReturnApprovalRequestDomain>> {
    override suspend fun emit(value: List<ReturnApprovalRequestDomain>) {
        model.updateState { state ->
            val request = value.firstOrNull()
            with(model) { state.copy(approvalRequest = request).withApprovedDraft().withApproval() }
        }
    }
}
