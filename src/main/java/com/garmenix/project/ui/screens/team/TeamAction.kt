package com.garmenix.project.ui.screens.team

import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.DomainPredefinedRole
import com.garmenix.project.domain.models.supabase.DomainPrivileges
import com.garmenix.project.ui.utils.UiAction

/**
 * Every user intent on the team screen belongs to this sealed set, so a `when` over a TeamAction
 * must cover each case or use an else branch.
 */
sealed interface TeamAction : UiAction {
    data class Start(
        val businessId: String,
        val businessType: BusinessType,
        val currentUserId: String?
    ) : TeamAction

    data object Refresh : TeamAction
    /**
     * The id is nullable, so the same action can carry either a member's id or no member at all.
     */
    data class SelectMember(val userId: String?) : TeamAction
    data class UpdateQuery(val query: String) : TeamAction
    data class SetStatusFilter(val filter: TeamStatusFilter) : TeamAction
    /**
     * The role is nullable, so this action can also carry no role.
     */
    data class SetRoleFilter(val role: DomainPredefinedRole?) : TeamAction

    data class AddMember(val member: NewTeamMember) : TeamAction
    data class UpdateDetails(
        val userId: String,
        val firstName: String,
        val lastName: String,
        val email: String,
        val phoneDigits: String
    ) : TeamAction

    data class UpdateRole(
        val userId: String,
        val role: DomainPredefinedRole,
        val customRoleName: String,
        val privileges: DomainPrivileges
    ) : TeamAction

    data class ResetPin(val userId: String, val pin: String) : TeamAction
    data class SetActive(val userId: String, val active: Boolean) : TeamAction
    data class RemoveMember(val userId: String) : TeamAction

    data class RequestStepDown(val userId: String) : TeamAction
    /**
     * Unlike RequestStepDown, this carries no user id, only the approve flag.
     */
    data class RespondToStepDown(val approve: Boolean) : TeamAction
    data object LeaveBusiness : TeamAction

    /**
     * This is a data object with no payload, so every ConsumeEvent is equal to every other.
     */
    data object ConsumeEvent : TeamAction
}
