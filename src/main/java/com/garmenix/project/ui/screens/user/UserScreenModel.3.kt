package com.garmenix.project.ui.screens.user

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.UserDomain
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.ui.utils.BaseScreenModel
import kotlinx.coroutines.launch

@Suppress("unused")
class UserScreenModel(
    private val preferenceRepository: PreferenceRepository
) : BaseScreenModel<UserUiState, UserAction, UserEvent>() {

    /**
     * Gives the user the membership role of the business. Without a membership role nothing
     * changes, and if the role cannot be resolved nothing changes and no preferences are saved.
     */
    private fun seedMembershipAccess(
        userId: String,
        business: BusinessDomain
    ) {
        val membershipRoleId = business.membershipRoleId ?: return
        val businessId = business.businessId
        val currentState = mutableState.value
        // Skip the launch when the role, the active user and both business ids already match this
        // membership.
        if (
            currentState.userRole?.roleId == membershipRoleId &&
            currentState.userRole?.businessId == businessId &&
            currentState.currentActiveUser?.userId == userId &&
            currentState.currentActiveUser?.businessId == businessId
        ) {
            return
        }

        screenModelScope.launch {
            // Reads the state again inside the coroutine, so the cache is current when the launch
            // runs rather than as of the check above.
            val cachedRole = mutableState.value.rolesCache[membershipRoleId]
            val resolvedRole = cachedRole ?: resolveRole(businessId, membershipRoleId) ?: return@launch

            updateState { state ->
                // Profile data is only carried over when the active user is the same person
                val sameUser = state.currentActiveUser?.takeIf { it.userId == userId }
                // The current user is kept whole only when both the user id and the business id
                // match. Otherwise a new record is built for this business with the resolved role.
                val fallbackUser = state.currentActiveUser?.takeIf {
                    it.userId == userId && it.businessId == businessId
                } ?: UserDomain(
                    userId,
                    businessId,
                    sameUser?.firstName,
                    sameUser?.lastName,
                    sameUser?.email,
                    sameUser?.phone,
                    resolvedRole.roleId,
                    null,
                    sameUser?.profilePicture,
                    true
                )
                val isSeededUserBusinessOwner =
                    business.isOwnerMembership() && userId == business.ownerId
                state.copy(
                    currentActiveUser = fallbackUser.copy(roleId = resolvedRole.roleId),
                    currentOwner = if (isSeededUserBusinessOwner) {
                        fallbackUser.copy(roleId = resolvedRole.roleId)
                    } else {
                        state.currentOwner?.takeIf { it.businessId == businessId }
                    },
                    userRole = resolvedRole,
                    rolesCache = state.rolesCache + (resolvedRole.roleId to resolvedRole)
                )
            }

            // Saved after the state update and only once a role was resolved.
            preferenceRepository.saveActiveOperatorId(userId)
            if (business.isOwnerMembership() && userId == business.ownerId) {
                preferenceRepository.saveOwnerId(userId)
            }
        }
    }

    private fun clearErrorMessage() {
        updateState { it.copy(errorMessage = null) }
    }

    private fun clearSuccessMessage() {
        updateState { it.copy(successMessage = null) }
    }

    private fun setLoading(isLoading: Boolean) {
        updateState { it.copy(isLoading = isLoading) }
    }

    private fun handleError(message: String) {
        setLoading(false)
        updateState {
            it.copy(
                error = UserError(message),
                errorMessage = message
            )
        }
    }

    private fun clearError() {
        updateState { it.copy(error = null, errorMessage = null) }
    }

    private fun toggleIsEditMode(state: Boolean) {
        updateState { it.copy(isEditMode = state) }
    }

    private fun toggleAddUser(add: Boolean) {
        updateState { it.copy(addUserDialog = add) }
    }

    private fun applyFilters() {
        val currentState = mutableState.value
        var filteredList = currentState.usersList

        // Apply role filter
        if (currentState.roleFilter != "All Roles") {
            // Users whose role is not in rolesCache match no specific role, so they are dropped
            // while a role filter is set.
            filteredList = filteredList.filter { userDomain ->
                val userRole = currentState.rolesCache[userDomain.roleId]?.roleName
                userRole?.name == currentState.roleFilter
            }
        }

        // Apply status filter
        if (currentState.userFilter != "All Users") {
            filteredList = filteredList.filter { userDomain ->
                userDomain.userStatus.name == currentState.userFilter
            }
        }

        updateState { it.copy(usersListFiltered = filteredList) }
    }

    private fun clearAllFilters() {
        updateState {
            it.copy(
                selectedFilters = emptySet(),
                roleFilter = "All Roles",
                userFilter = "All Users",
                usersListFiltered = it.usersList
            )
        }
        // Runs with the reset values, so the result is the full usersList.
        applyFilters()
    }

    private fun toggleRoleFilter(state: Boolean, role: String? = null) {
        // A null or empty role only opens or closes the dialog and leaves the filters as they are.
        if (role.isNullOrEmpty()) {
            updateState { it.copy(roleFilterDialog = state) }
        } else {
            // At most one role label stays in the set. "All Roles" removes it, and a new one is
            // added only while fewer than two other entries remain.
            val newFilters = mutableState.value.selectedFilters.toMutableSet().apply {
                removeAll { it in listOf("OWNER", "MANAGER", "STAFF", "KITCHEN") }
                if (role != "All Roles" && size < 2) add(role)
            }
            updateState { it.copy(roleFilterDialog = state, roleFilter = role, selectedFilters = newFilters) }
            applyFilters()
        }
    }

    private fun toggleUserStatusFilter(state: Boolean, status: String? = null) {
        if (status.isNullOrEmpty()) {
            updateState { it.copy(userFilterDialog = state) }
        } else {
            val newFilters = mutableState.value.selectedFilters.toMutableSet().apply {
                removeAll { it in listOf("Active", "InActive") }
                if (status != "All Users" && size < 2) add(status)
            }
            updateState { it.copy(userFilterDialog = state, userFilter = status, selectedFilters = newFilters) }
            applyFilters()
        }
    }

    private fun toggleShowPrivilegeEdit(show: Boolean) {
        updateState { it.copy(showPrivilegeEdit = show) }
    }

    private fun toggleUserSwitchDialog(show: Boolean) {
        updateState { it.copy(showChangeUserDialog = show) }
    }

    private fun toggleOperatorSelectionDialog(show: Boolean) {
        updateState { it.copy(showOperatorSelectionDialog = show) }
    }

}
