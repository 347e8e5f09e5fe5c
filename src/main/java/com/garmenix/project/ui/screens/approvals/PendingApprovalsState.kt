/*
 * Turns the pending-approvals use case into Compose State. It keeps one flow per combination of
 * businessId, deciderId and role, and collects it.
 */
package com.garmenix.project.ui.screens.approvals

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember

import com.garmenix.project.domain.models.PendingApprovalsDomain
import com.garmenix.project.domain.models.supabase.DomainPredefinedRole
import com.garmenix.project.domain.usecases.PendingApprovalsUseCase

import kotlinx.coroutines.flow.flowOf

import org.koin.compose.koinInject

@Composable
fun rememberPendingApprovals(
    businessId: String?,
    deciderId: String,
    role: DomainPredefinedRole?,
): State<PendingApprovalsDomain> {
    val useCase = koinInject<PendingApprovalsUseCase>()
    // Keying on all three arguments means any change builds a new flow, and collectAsState
    // switches to it; otherwise the same flow survives recomposition.
    val flow = remember(businessId, deciderId, role) {
        // A null or blank business or a blank decider never reaches observe and emits a single
        // empty PendingApprovalsDomain instead.
        if (businessId.isNullOrBlank() || deciderId.isBlank()) {
            flowOf(PendingApprovalsDomain())
        } else {
            useCase.observe(businessId, deciderId, role)
        }
    }
    // The empty value is returned until the chosen flow first emits.
    return flow.collectAsState(initial = PendingApprovalsDomain())
}
