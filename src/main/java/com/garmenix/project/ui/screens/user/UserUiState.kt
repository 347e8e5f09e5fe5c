/*
 * Holds the whole user screen state as one immutable value implementing UiState, so each change is
 * a copy with new field values. It carries user lists and filters, dialog and expansion toggles,
 * role and privilege data, PIN setup status, inventory-adjustment PIN lockout counters and a
 * one-off event. Theme mode and auto-update pause are flows, defaulting to single-value flows of
 * LIGHT and false.
 */
package com.garmenix.project.ui.screens.user

import com.garmenix.project.domain.models.ThemeMode
import com.garmenix.project.domain.models.supabase.DomainPrivileges
import com.garmenix.project.domain.models.supabase.RoleDomain
import com.garmenix.project.domain.models.supabase.UserDomain
import com.garmenix.project.ui.utils.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/**
 * Every field has a default, so UserUiState() is a valid start: nothing loading, filters "All
 * Roles" and "All Users", and filteredUsersList holding one blank UserDomain, not empty. Lockout
 * starts at zero attempts with null user and deadline.
 */
data class UserUiState(
    val usersList: List<UserDomain> = emptyList(),
    val isLoading: Boolean = false,
    val error: String? = null,
    val successMessage: String? = null,
    val isApproved: Boolean = false,
    val currentActiveUser: UserDomain? = null,
    val targetUser: UserDomain? = null,
    val currentOwner: UserDomain? = null,
    val themeMode: Flow<ThemeMode> = flowOf(ThemeMode.LIGHT),
    val isAutoUpdatePaused: Flow<Boolean> = flowOf(false),
    val isProductQuickLookEnabled: Boolean = false,
    val isEditMode: Boolean = false,
    val toggleLogOutDialog: Boolean = false,
    val toggleAddUser: Boolean = false,
    val showFilterOptions: Boolean = false,
    val expandFilteredRoles: Boolean = false,
    val expandFilteredBusinesses: Boolean = false,
    val expandFilteredUsers: Boolean = false,
    val roleFilter: String = "All Roles",
    val userFilter: String = "All Users",
    val hashedPin: String = "",
    val showPrivilegeEdit: Boolean = false,
    val selectedUser: UserDomain = UserDomain(),
    val filteredUsersList: List<UserDomain> = listOf(UserDomain()),
    val selectedFilters: Set<String> = emptySet(),
    val showUserSwitchDialog: Boolean = false,
    val showOperatorSelectionDialog: Boolean = false,
    val activeOperatorId: String? = null,
    val domainPrivileges: DomainPrivileges = DomainPrivileges(),
    val userRole: RoleDomain? = null,
    val rolesCache: Map<String, RoleDomain> = mutableMapOf(),
    val profileImageBytes: ByteArray? = null,
    val inventoryAdjustmentPinFailureUserId: String? = null,
    val inventoryAdjustmentPinFailedAttempts: Int = 0,
    val inventoryAdjustmentPinLockedUntilEpochMs: Long? = null,
    val pinSetupStatus: PinSetupStatus = PinSetupStatus.Idle,
    val event: UserEvent? = null,
) : UiState
