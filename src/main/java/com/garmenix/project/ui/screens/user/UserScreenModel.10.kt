package com.garmenix.project.ui.screens.user

import com.garmenix.project.domain.models.supabase.DomainPrivileges
import com.garmenix.project.domain.models.supabase.RoleDomain
import com.garmenix.project.domain.models.supabase.UserDomain
import com.garmenix.project.domain.utils.friendlyErrorMessage
import com.garmenix.project.ui.utils.BaseScreenModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow

class UserScreenModel : BaseScreenModel<UserUiState, UserAction, UserEvent>() {

    /**
     * A null value clears the profile image.
     */
    private fun setProfileImageBytes(newImageBytes: ByteArray?) {
        updateState {
            copy(profileImageBytes = newImageBytes)
        }
    }
    /**
     * Every field except the three passed in falls back to the UserUiState defaults; current is
     * not read, so errors, selections, caches and dialogs all reset.
     */
    private fun clearedState(
        userThemeMode: Flow<UserColorMode?>,
        pauseUpdates: Flow<Boolean>,
        isUserQuickLookEnabled: Boolean,
        current: UserUiState
    ): UserUiState = UserUiState(
        themeMode = userThemeMode,
        autoUpdatePaused = pauseUpdates,
        quickLookEnabled = isUserQuickLookEnabled
    )
    private fun withoutErrorMessage(current: UserUiState): UserUiState = current.copy(error = null)
    private fun withoutSuccessMessage(current: UserUiState): UserUiState = current.copy(successMessage = null)
    /**
     * Starting or ending a load also drops any earlier error message.
     */
    private fun withLoading(isLoading: Boolean, current: UserUiState): UserUiState = current.copy(isLoading = isLoading, error = null)
    /**
     * The raw text passes through friendlyErrorMessage, so only the friendly message is kept in
     * state.
     */
    private fun withError(errorText: String, current: UserUiState): UserUiState = current.copy(error = friendlyErrorMessage(errorText))
    private fun withoutError(current: UserUiState): UserUiState = current.copy(error = null)
    private fun withEditMode(state: Boolean, current: UserUiState): UserUiState = current.copy(isUserEditActive = state)
    private fun withAddUser(state: Boolean, current: UserUiState): UserUiState = current.copy(showAddUserDialog = state)
    private fun withFilteredUsers(state: List<UserDomain>, current: UserUiState): UserUiState =
        current.copy(searchedUsers = state)
    /**
     * The labels and the selected set are reset together so they never disagree.
     */
    private fun withoutFilters(current: UserUiState): UserUiState =
        current.copy(roleFilter = "All Roles", statusFilter = "All Users", selectedFilters = emptySet())
    private fun withRoleFilterOn(state: Boolean, current: UserUiState): UserUiState = current.copy(isUserRoleSelectionOn = state)
    /**
     * The selected set is replaced whole, not merged with the previous one.
     */
    private fun withRoleFilter(state: Boolean, roleLabel: String, newSelectedFilters: Set<String>, current: UserUiState): UserUiState =
        current.copy(isUserRoleSelectionOn = state, roleFilter = roleLabel, selectedFilters = newSelectedFilters)
    private fun withStatusFilterOn(state: Boolean, current: UserUiState): UserUiState =
        current.copy(isUserStatusSelectionOn = state)
    /**
     * Like the role filter, this replaces the whole selected set rather than adding to it.
     */
    private fun withStatusFilter(state: Boolean, statusFilter: String, newSelectedFilters: Set<String>, current: UserUiState): UserUiState =
        current.copy(isUserStatusSelectionOn = state, statusFilter = statusFilter, selectedFilters = newSelectedFilters)
    private fun withPrivilegeEdit(state: Boolean, current: UserUiState): UserUiState = current.copy(showPrivilegeEditDialog = state)
    private fun withUserSwitchDialog(state: Boolean, current: UserUiState): UserUiState = current.copy(showUserSwitchDialog = state)
    private fun withOperatorSelectionDialog(state: Boolean, current: UserUiState): UserUiState =
        current.copy(showOperatorSelectionDialog = state)
    private fun withTargetUser(targetUser: UserDomain?, current: UserUiState): UserUiState = current.copy(pendingUser = targetUser)
    /**
     * The user id, failure count and lock deadline are written together, so the lockout fields
     * always describe the same user.
     */
    private fun withInventoryPinFailures(targetUser: UserDomain, result: InventoryAdjustmentPinLockoutState, current: UserUiState): UserUiState =
        current.copy(currentLockoutUserId = targetUser.userId, currentFailedAttempts = result.failedAttempts, currentLockedUntilEpochMs = result.lockedUntilEpochMs)
    private fun withRecordedPinFailure(targetUser: UserDomain, result: InventoryAdjustmentPinLockoutState, current: UserUiState): UserUiState =
        current.copy(currentLockoutUserId = targetUser.userId, currentFailedAttempts = result.failedAttempts, currentLockedUntilEpochMs = result.lockedUntilEpochMs)
    private fun withoutInventoryPinFailures(targetUser: UserDomain, result: InventoryAdjustmentPinLockoutState, current: UserUiState): UserUiState =
        current.copy(currentLockoutUserId = targetUser.userId, currentFailedAttempts = result.failedAttempts, currentLockedUntilEpochMs = result.lockedUntilEpochMs)
    private fun withProfileUser(targetUser: UserDomain?, current: UserUiState): UserUiState = current.copy(profileUser = targetUser)
    private fun withLogOutDialog(state: Boolean, current: UserUiState): UserUiState =
        current.copy(showLogOutDialog = state)
    private fun withSelectedUser(targetUser: UserDomain?, current: UserUiState): UserUiState =
        current.copy(selectedUser = targetUser)
    /**
     * An entry for a role id already cached is replaced, since the right-hand map wins on
     * duplicate keys.
     */
    private fun withCachedRole(targetRoleId: String, domainRole: RoleDomain, current: UserUiState): UserUiState =
        current.copy(rolesCache = current.rolesCache + mapOf(targetRoleId to domainRole))

    private fun withRolePrivileges(defaultPrivileges: DomainPrivileges, current: UserUiState): UserUiState =
        current.copy(currentPrivileges = defaultPrivileges)
    private fun withPrivilegeState(
        domainPrivileges: DomainPrivileges,
        current: UserUiState
    ): UserUiState = current.copy(currentPrivileges = domainPrivileges)
    private fun idlePinSetupState(current: UserUiState): UserUiState = current.copy(pinSetupStatus = PinSetupStatus.Idle)
    private fun withoutPinSetupError(current: UserUiState): UserUiState =
        current.copy(pinSetupError = null)

    // Falls back to the current role when the hydrated user's role is not cached yet.
    private fun withRepairedStartupUser(hydratedUser: UserDomain, current: UserUiState): UserUiState =
        current.copy(
            profileUser = hydratedUser,
            userRole = current.rolesCache[hydratedUser.roleId] ?: current.userRole
        )

    private var observeUserJob: Job? = null
    /**
     * This key is set alongside observeUserJob and describes the user that job observes.
     */
    private var observedUserKey: Pair<String, String>? = null

    // Forgets the observed key only while the finished job is still the active observer.
    private fun onObserveUserCompleted(observeKey: Pair<String, String>?, job: Job) {
        // A newer observer started before this one finished keeps its key, because its job no
        // longer equals the finished one.
        if (observedUserKey == observeKey && observeUserJob == job) {
            observedUserKey = null
        }
    }

}
