/*
 * Holds the team screen's whole state as one immutable value implementing UiState, so changes are
 * made through the generated copy().
 */
package com.garmenix.project.ui.screens.team

import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.DomainPredefinedRole
import com.garmenix.project.domain.models.supabase.OwnerStepDownRequestDomain
import com.garmenix.project.ui.utils.UiState

/**
 * members and visibleMembers are separate lists, so a narrowed view can be held without losing the
 * full list; defaults give an empty, not-loading, not-saving state with SalesStore and the ALL
 * status filter.
 */
data class TeamUiState(
    val businessId: String? = null,
    val businessType: BusinessType = BusinessType.SalesStore,
    val currentUserId: String? = null,
    val members: List<TeamMember> = emptyList(),
    val visibleMembers: List<TeamMember> = emptyList(),
    val selectedMemberId: String? = null,
    val query: String = "",
    val statusFilter: TeamStatusFilter = TeamStatusFilter.ALL,
    val roleFilter: DomainPredefinedRole? = null,
    val isLoading: Boolean = false,
    val isSaving: Boolean = false,
    val incomingStepDown: OwnerStepDownRequestDomain? = null,
    val incomingStepDownFrom: String? = null,
    val event: TeamEvent? = null
) : UiState
