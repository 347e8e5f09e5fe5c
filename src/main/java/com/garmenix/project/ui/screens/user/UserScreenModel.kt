package com.garmenix.project.ui.screens.user

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.RetryManager
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.domain.repositories.sqldelight.BusinessLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.RoleLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.UserLocalRepository
import com.garmenix.project.domain.repositories.supabase.RoleRepository
import com.garmenix.project.domain.repositories.supabase.UserRepository
import com.garmenix.project.domain.usecases.FieldValidationUseCase
import com.garmenix.project.ui.utils.BaseScreenModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Screen model for user management, operator switching, PIN lockout and display preferences. Every
 * UserAction goes through onAction, and the UI state starts from the defaults in initState.
 */
class UserScreenModel(
    private val userRepository: UserRepository,
    private val userLocal: UserLocalRepository,
    private val roleRepository: RoleRepository,
    private val roleLocal: RoleLocalRepository,
    private val businessLocalRepository: BusinessLocalRepository,
    internal val preferenceRepository: PreferenceRepository,
    private val userMutationUseCase: UserMutationUseCase,
    internal val userIdentityHydrator: UserIdentityHydrator,
    private val pinLockoutTracker: InventoryAdjustmentPinLockoutTracker,
    fieldValidationUseCase: FieldValidationUseCase,
    private val retryManager: RetryManager,
    internal val networkMonitor: NetworkMonitor
) : BaseScreenModel<UserUiState, UserAction, UserEvent>() {
    private var fetchUsersJob: Job? = null
    private var loadingUsersForBusinessId: String? = null
    private var observeUserJob: Job? = null
    private var observedUserKey: Pair<String, String>? = null

    /**
     * Kotlin runs initializers in declaration order, so this block runs before validate and
     * isConnected below are assigned. The observe calls here must not read either property.
     */
    init {
       observeDarkMode()
       observeAutoUpdatePaused()
       observeProductQuickLook()
       observeActiveOperator()
    }

    val validate = fieldValidationUseCase
    /**
     * Read from networkMonitor once, at construction. Later callers share this same StateFlow
     * instead of asking the monitor again.
     */
    private val isConnected = networkMonitor.isConnected()

    override fun initState(): UserUiState = UserUiState()

    /**
     * Some branches launch directly in screenModelScope without keeping the Job. That work is
     * cancelled only when the screen model itself is disposed.
     */
    override fun onAction(action: UserAction) {
        when (action) {
            is UserAction.ConsumeEvent -> updateState { copy(event = null) }
            is UserAction.ObserveDarkMode -> observeDarkMode()
            is UserAction.ObserveAutoUpdatePaused -> observeAutoUpdatePaused()
            is UserAction.ToggleAutoUpdatePaused -> toggleAutoUpdatePaused()
            is UserAction.SetProductQuickLookEnabled -> screenModelScope.launch {
                // The save is not tied to any other job, so a later toggle does not cancel an
                // earlier save still in progress.
                preferenceRepository.saveProductQuickLookEnabled(action.enabled)
            }
            is UserAction.ObserveActiveOperator -> observeActiveOperator()
            is UserAction.SetThemeMode -> setThemeMode(action.mode)
            is UserAction.ClearState -> clearState()
            is UserAction.SeedMembershipAccess -> seedMembershipAccess(action.userId, action.business)
            is UserAction.ClearErrorMessage -> clearErrorMessage()
            is UserAction.ClearSuccessMessage -> clearSuccessMessage()
            is UserAction.ToggleIsEditMode -> toggleIsEditMode(action.state)
            is UserAction.ToggleAddUser -> toggleAddUser(action.add)
            is UserAction.ClearAllFilters -> clearAllFilters()
            is UserAction.ToggleRoleFilter -> toggleRoleFilter(action.state, action.role)
            is UserAction.ToggleUserStatusFilter -> toggleUserStatusFilter(action.state, action.status)
            is UserAction.ToggleShowPrivilegeEdit -> toggleShowPrivilegeEdit(action.show)
            is UserAction.ToggleUserSwitchDialog -> toggleUserSwitchDialog(action.show)
            is UserAction.ToggleOperatorSelectionDialog -> toggleOperatorSelectionDialog(action.show)
            is UserAction.SetPin -> setPin(action.pin)
            is UserAction.CreatePinForUser -> createPinForUser(action.user, action.pin)
            is UserAction.ResetPinSetupStatus -> updateState { copy(pinSetupStatus = null) }
            is UserAction.TargetUserSwitch -> targetUserSwitch(action.targetUser)
            is UserAction.UpdateProfileObserver -> updateProfileObserver(action.user)
            is UserAction.ToggleLogOutDialog -> toggleLogOutDialog(action.show)
            is UserAction.SetSelectedUser -> setSelectedUser(action.user)
            is UserAction.UpdatePrivilegesForRole -> updatePrivilegesForRole(action.role)
            is UserAction.UpdatePrivilegeState -> updatePrivilegeState(action.privileges)
            is UserAction.LoadInventoryAdjustmentPinFailures -> screenModelScope.launch {
                // The PIN failure handlers are suspending, so each call gets its own coroutine
                // here.
                loadInventoryAdjustmentPinFailures(action.targetUser)
            }
            is UserAction.ClearInventoryAdjustmentPinFailures -> screenModelScope.launch {
                clearInventoryAdjustmentPinFailures(action.targetUser)
            }
            is UserAction.RecordInventoryAdjustmentPinFailure -> screenModelScope.launch {
                // The failure limit comes from the caller's action, so different callers may pass
                // different limits for the same user.
                recordInventoryAdjustmentPinFailure(
                    targetUser = action.targetUser,
                    maxFailedAttempts = action.maxFailedAttempts
                )
            }
            is UserAction.AddUser -> addUser(action.user)
            is UserAction.FetchUsers -> fetchUsers(action.businessId)
            is UserAction.ObserveUser -> observeUser(action.uid, action.businessId)
            is UserAction.ResolveOperatorForBusiness -> resolveOperatorForBusiness(
                businessId = action.businessId,
                authUserId = action.authUserId
            )
            is UserAction.SwitchUser -> switchUser(action.targetUser)
            is UserAction.RegisterOwnerMembership -> registerOwnerMembership(action.businessId, action.owner)
            is UserAction.UpdateRole -> updateRole(action.role)
            is UserAction.RepairStartupUserCache -> screenModelScope.launch {
                // Runs in its own coroutine, separate from fetchUsersJob and observeUserJob.
                repairStartupUserCache(action.userId, action.businessId)
            }
            is UserAction.UpdateUser -> updateUser(action.user)
            is UserAction.UpdateUserWithImage -> updateUserWithImage(action.user, action.imageBytes)
            is UserAction.SetProfileImageBytes -> setProfileImageBytes(action.imageBytes)
        }
    }

    /**
     * Returns the flow captured at construction, not a fresh call to networkMonitor.
     */
    fun isConnected(): StateFlow<Boolean> = isConnected
}
