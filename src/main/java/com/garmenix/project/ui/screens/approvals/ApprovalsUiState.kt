/*
 * Holds everything the approvals screen shows as one immutable value: who is acting and in which
 * business, pending and decided return approval requests, the open request with its dispositions
 * and note, progress and error flags, and a one-off event.
 */
package com.garmenix.project.ui.screens.approvals

import com.garmenix.project.domain.models.ReturnApprovalRequestDomain
import com.garmenix.project.domain.models.ReturnDisposition
import com.garmenix.project.domain.models.supabase.DomainPredefinedRole
import com.garmenix.project.ui.utils.UiState

/**
 * Every field has a default, so ApprovalsUiState() is a complete empty state: businessId null,
 * actorId empty, both lists empty, the PENDING tab shown, nothing selected and no event.
 */
data class ApprovalsUiState(
    val businessId: String? = null,
    val actorId: String = "",
    val actorRole: DomainPredefinedRole? = null,
    val userNames: Map<String, String> = emptyMap(),
    val pending: List<ReturnApprovalRequestDomain> = emptyList(),
    val decided: List<ReturnApprovalRequestDomain> = emptyList(),
    val stockPendingCount: Int = 0,
    val tab: ApprovalsTab = ApprovalsTab.PENDING,
    val selected: ReturnApprovalRequestDomain? = null,
    val dispositions: Map<String, ReturnDisposition> = emptyMap(),
    val note: String = "",
    val isRejecting: Boolean = false,
    val isDeciding: Boolean = false,
    val showErrors: Boolean = false,
    val event: ApprovalsEvent? = null
) : UiState
