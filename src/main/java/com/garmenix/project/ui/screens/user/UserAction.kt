/*
 * Defines the closed set of actions the user screen can raise, each one a UiAction. Requests that
 * need no input are singleton data objects. Requests that need input carry it as data class
 * properties, such as ids, domain models, PINs or flags. Because the interface is sealed, every
 * subtype must sit in this module and package. A when over UserAction can therefore be exhaustive
 * without an else branch, and adding a member breaks compilation of such whens until they handle
 * it.
 */
package com.garmenix.project.ui.screens.user

import com.garmenix.project.domain.models.ThemeMode
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.DomainPredefinedRole
import com.garmenix.project.domain.models.supabase.DomainPrivileges
import com.garmenix.project.domain.models.supabase.RoleDomain
import com.garmenix.project.domain.models.supabase.UserDomain
import com.garmenix.project.ui.utils.UiAction

sealed interface UserAction : UiAction {
    /**
     * Each data object is a single instance whose equality and toString come from its type, so
     * every dispatch of the same object compares equal.
     */
    data object ClearState : UserAction
    data object ClearErrorMessage : UserAction
    data object ClearSuccessMessage : UserAction
    data object ClearAllFilters : UserAction
    data object ObserveDarkMode : UserAction
    data object ObserveAutoUpdatePaused : UserAction
    data object ToggleAutoUpdatePaused : UserAction
    data object ObserveActiveOperator : UserAction
    data object ConsumeEvent : UserAction
    data object ResetPinSetupStatus : UserAction
    data class SetThemeMode(val mode: ThemeMode) : UserAction
    data class SeedMembershipAccess(
        val userId: String,
        val business: BusinessDomain
    ) : UserAction
    data class ToggleLogOutDialog(val show: Boolean) : UserAction
    data class ToggleIsEditMode(val state: Boolean) : UserAction
    data class ToggleShowPrivilegeEdit(val show: Boolean) : UserAction
    data class ToggleUserSwitchDialog(val show: Boolean) : UserAction
    data class ToggleOperatorSelectionDialog(val show: Boolean) : UserAction
    data class ToggleAddUser(val add: Boolean) : UserAction
    /**
     * status and role default to null, so a caller may pass only the flag; for example,
     * ToggleUserStatusFilter(false) carries a null status.
     */
    data class ToggleUserStatusFilter(
        val state: Boolean,
        val status: String? = null
    ) : UserAction

    data class ToggleRoleFilter(
        val state: Boolean,
        val role: String? = null
    ) : UserAction

    data class SetPin(val pin: String) : UserAction
    data class ObserveUser(
        val uid: String,
        val businessId: String
    ) : UserAction
    data class CreatePinForUser(
        val user: UserDomain,
        val pin: String
    ) : UserAction

    data class SwitchUser(val targetUser: UserDomain) : UserAction
    data class ResolveOperatorForBusiness(
        val businessId: String,
        val authUserId: String?
    ) : UserAction
    data class RegisterOwnerMembership(
        val businessId: String,
        val owner: UserDomain
    ) : UserAction
    /**
     * Unlike SwitchUser, this action accepts a null target, so null is a valid payload here.
     */
    data class TargetUserSwitch(val targetUser: UserDomain?) : UserAction
    data class ClearInventoryAdjustmentPinFailures(
        val targetUser: UserDomain
    ) : UserAction
    /**
     * The attempt limit travels inside each failure action, so every dispatch states its own
     * maximum.
     */
    data class RecordInventoryAdjustmentPinFailure(
        val targetUser: UserDomain,
        val maxFailedAttempts: Int
    ) : UserAction
    data class LoadInventoryAdjustmentPinFailures(
        val targetUser: UserDomain
    ) : UserAction
    data class SetSelectedUser(val user: UserDomain) : UserAction
    data class FetchUsers(val businessId: String) : UserAction
    data class UpdateProfileObserver(val user: UserDomain) : UserAction
    /**
     * These data classes hold a ByteArray, and the generated equals and hashCode compare arrays by
     * reference. Two actions with identical image contents are therefore unequal unless they share
     * the same array instance.
     */
    data class SetProfileImageBytes(val imageBytes: ByteArray?) : UserAction
    data class UpdateUser(val user: UserDomain) : UserAction
    data class UpdateUserWithImage(
        val user: UserDomain,
        val imageBytes: ByteArray?
    ) : UserAction

    data class UpdatePrivilegesForRole(val role: DomainPredefinedRole) : UserAction
    data class AddUser(val user: UserDomain) : UserAction
    data class UpdateRole(val role: RoleDomain) : UserAction
    data class RepairStartupUserCache(
        val userId: String,
        val businessId: String
    ) : UserAction

    data class SetProductQuickLookEnabled(val enabled: Boolean) : UserAction
    data class UpdatePrivilegeState(val privileges: DomainPrivileges) : UserAction
}
