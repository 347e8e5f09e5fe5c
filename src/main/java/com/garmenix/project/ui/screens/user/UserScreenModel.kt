/*
 * Holds the state behind the user, operator and role screens and turns each UserAction into state
 * changes, preference writes and repository calls. Reads flow from the local store first:
 * fetchUsers shows stored users at once and asks the remote source only when none are stored, and
 * resolveRole looks a role up locally, then in rolesCache, then remotely. Writes go to the local
 * store first and are pushed to the remote only while connected; a failed local write is handed to
 * retryManager and reported through handleError. fetchUsersJob and loadingUsersForBusinessId keep
 * one user load running per business, and observeUserJob and observedUserKey keep one user
 * observation running. Preference values such as the active operator id are read in init and by
 * observers, and switchUser, seedMembershipAccess and clearState write them back.
 */
package com.garmenix.project.ui.screens.user

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.RetryManager
import com.garmenix.project.data.mapper.withNormalizedPrivileges
import com.garmenix.project.domain.models.ThemeMode
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.DomainPredefinedRole
import com.garmenix.project.domain.models.supabase.DomainPrivileges
import com.garmenix.project.domain.models.supabase.RoleDomain
import com.garmenix.project.domain.models.supabase.UserDomain
import com.garmenix.project.domain.models.supabase.displayName
import com.garmenix.project.domain.models.supabase.kitchenRestrictionError
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.domain.repositories.sqldelight.BusinessLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.RoleLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.UserLocalRepository
import com.garmenix.project.domain.repositories.supabase.RoleRepository
import com.garmenix.project.domain.repositories.supabase.UserRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.usecases.FieldValidationUseCase
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.friendlyErrorMessage
import com.garmenix.project.ui.utils.BaseScreenModel
import com.garmenix.project.ui.utils.requireOnlineForSensitiveWrite
import java.util.concurrent.CancellationException
import kotlin.uuid.Uuid
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch



/**
 * UserUiState is the state, UserAction the input and UserEvent the one-shot output; handlers
 * change state only through updateState and read the current snapshot from mutableState.value, so
 * a value read before a suspend call may be stale by the time it is used.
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
    /**
     * One model serves every screen (a single in registerUiBindings), so its coroutines outlive any
     * one screen; Voyager's screenModelScope would end with the first screen that held the model.
     */
    val screenModelScope = kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.SupervisorJob() + kotlinx.coroutines.Dispatchers.Main.immediate)

    /**
     * Handle of the running fetchUsers coroutine; its finally block clears it only while it still
     * points at that coroutine, so a cancelled fetch does not erase the handle of the fetch that
     * replaced it.
     */
    private var fetchUsersJob: Job? = null
    /**
     * Business the running fetch is loading; a second fetchUsers for the same id returns at once
     * while the job is active, and a different id cancels the job and starts over.
     */
    private var loadingUsersForBusinessId: String? = null
    /**
     * Handle of the coroutine started by observeUser; clearState cancels it so the previous user's
     * observation stops writing into state.
     */
    private var observeUserJob: Job? = null
    /**
     * The (uid, businessId) pair being observed; observeUser skips a repeat call only when this
     * matches and the job is still active.
     */
    private var observedUserKey: Pair<String, String>? = null

    /**
     * Kotlin runs initializers in declaration order, so this block runs before the validate and
     * isConnected properties below are assigned; the code launched here reads networkMonitor
     * directly rather than those properties.
     */
    init {
       observeDarkMode()
       observeAutoUpdatePaused()
       observeProductQuickLook()
       observeActiveOperator()
       // Loads the stored business's users and roles as soon as the model exists.
       screenModelScope.launch {
           // A missing or blank stored business id ends the startup load with nothing fetched and
           // no operator observed.
           val businessId = preferenceRepository.readBusinessId().first()?.takeIf { it.isNotBlank() } ?: return@launch
           // fetchUsers starts its own job and returns at once, so the observation below begins
           // without waiting for the user list to load.
           fetchUsers(businessId)
           // The signed-in operator's own user and role, which the screens' permission checks read.
           preferenceRepository.readActiveOperatorId().first()?.takeIf { it.isNotBlank() }?.let { observeUser(it, businessId) }
       }
    }

    /**
     * PIN hashing in setPin and createPinForUser and checking in verifyPin all go through this use
     * case, and screens reach it through this property.
     */
    val validate = fieldValidationUseCase
    /**
     * Taken from networkMonitor once and handed out by isConnected(); the rest of the model reads
     * networkMonitor.isConnected.value directly.
     */
    private val isConnected = networkMonitor.isConnected

    override fun initState(): UserUiState = UserUiState()

    /**
     * Single entry point from the screens. Branches for suspend handlers launch their own
     * coroutine here; the other handlers either change state synchronously or launch inside
     * themselves.
     */
    override fun onAction(action: UserAction) {
        when (action) {
            is UserAction.ConsumeEvent -> updateState { copy(event = null) }
            is UserAction.ObserveDarkMode -> observeDarkMode()
            is UserAction.ObserveAutoUpdatePaused -> observeAutoUpdatePaused()
            is UserAction.ToggleAutoUpdatePaused -> toggleAutoUpdatePaused()
            is UserAction.SetProductQuickLookEnabled -> screenModelScope.launch {
                // State is not set here; isProductQuickLookEnabled changes only through the
                // collector started by observeProductQuickLook.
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
            is UserAction.ResetPinSetupStatus -> updateState { copy(pinSetupStatus = PinSetupStatus.Idle) }
            is UserAction.TargetUserSwitch -> targetUserSwitch(action.targetUser)
            is UserAction.UpdateProfileObserver -> updateProfileObserver(action.user)
            is UserAction.ToggleLogOutDialog -> toggleLogOutDialog(action.show)
            is UserAction.SetSelectedUser -> setSelectedUser(action.user)
            is UserAction.UpdatePrivilegesForRole -> updatePrivilegesForRole(action.role)
            is UserAction.UpdatePrivilegeState -> updatePrivilegeState(action.privileges)
            is UserAction.LoadInventoryAdjustmentPinFailures -> screenModelScope.launch {
                // The lockout handlers are suspend functions, so each action starts its own
                // coroutine; two quick actions for the same user may finish in either order.
                loadInventoryAdjustmentPinFailures(action.targetUser)
            }
            is UserAction.ClearInventoryAdjustmentPinFailures -> screenModelScope.launch {
                clearInventoryAdjustmentPinFailures(action.targetUser)
            }
            is UserAction.RecordInventoryAdjustmentPinFailure -> screenModelScope.launch {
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
                // Runs the hydrator in its own coroutine; the result is applied only if the
                // hydrated user is still the active one when it returns.
                repairStartupUserCache(action.userId, action.businessId)
            }
            is UserAction.UpdateUser -> updateUser(action.user)
            is UserAction.UpdateUserWithImage ->
                // Without picked image bytes only the profile fields are saved.
                action.imageBytes?.let { updateUserWithImage(action.user, it) } ?: updateUser(action.user)
            is UserAction.SetProfileImageBytes -> setProfileImageBytes(action.imageBytes)
        }
    }

    /**
     * Returns the same StateFlow on every call, so collectors share one connectivity source.
     */
    fun isConnected(): StateFlow<Boolean> = isConnected

    /**
     * Stores the preference's theme flow itself in state, not a value read from it; the screen
     * collects that flow, so calling this again only replaces the flow object.
     */
    private fun observeDarkMode() {
        screenModelScope.launch {
            updateState {
                val themeMode = preferenceRepository.themeMode
                copy(themeMode = themeMode)
            }
        }
    }

    /**
     * Like the theme, the paused setting is kept in state as the flow returned by the preference,
     * and the UI collects it.
     */
    private fun observeAutoUpdatePaused() {
        screenModelScope.launch {
            val isAutoUpdatedPaused = preferenceRepository.readAutoUpdatePaused()
            updateState { copy(isAutoUpdatePaused = isAutoUpdatedPaused) }
        }
    }

    /**
     * Reads one value, writes its negation, then stores a fresh flow in state; a missing value
     * counts as false, so the first toggle saves true.
     */
    private fun toggleAutoUpdatePaused() {
        screenModelScope.launch {
            val current = preferenceRepository.readAutoUpdatePaused().firstOrNull() ?: false
            preferenceRepository.saveAutoUpdatePaused(!current)
            observeAutoUpdatePaused()
        }
    }

    /**
     * Collects for the whole life of screenModelScope, copying each emitted value into
     * isProductQuickLookEnabled.
     */
    private fun observeProductQuickLook() {
        screenModelScope.launch {
            preferenceRepository.readProductQuickLookEnabled()
                .collect { enabled ->
                    updateState { copy(isProductQuickLookEnabled = enabled) }
                }
        }
    }

    /**
     * Each call launches another collector on the same preference; all of them write the same
     * field, so repeated calls repeat the writes.
     */
    private fun observeActiveOperator() {
        screenModelScope.launch {
            preferenceRepository.readActiveOperatorId()
                .collect { activeOperatorId ->
                    // The preference reads "" when no operator is stored; that means none.
                    updateState { copy(activeOperatorId = activeOperatorId?.ifBlank { null }) }
                }
        }
    }

    /**
     * The new mode is written first, then the flow in state is replaced so the screen collects
     * from the updated preference.
     */
    private fun setThemeMode(mode: ThemeMode) {
        screenModelScope.launch {
            preferenceRepository.setThemeMode(mode)
            observeDarkMode()
        }
    }

    private fun clearState() {
        // The preference-backed fields are read before updateState and written back unchanged.
        // The operator, the active user and their role are cleared, so the next account or
        // business does not start as the previous user.
        val themeModeFlow: Flow<ThemeMode> = mutableState.value.themeMode
        // Captured before the copy so clearStateReduce can write them back into the reset state.
        val autoUpdatePausedFlow: Flow<Boolean> = mutableState.value.isAutoUpdatePaused
        val quickLookEnabled: Boolean = mutableState.value.isProductQuickLookEnabled
        updateState {
            clearStateReduce(themeModeFlow, autoUpdatePausedFlow, quickLookEnabled, this)
        }
        // The previous user's observation would write them back into state.
        observeUserJob?.cancel()
        // Replaces the preference flows in state so the screen keeps collecting them after the
        // reset.
        observeDarkMode()
        observeAutoUpdatePaused()
        // The stored operator id is deleted asynchronously after the state reset, so for a moment
        // the preference still holds the old id while state shows none.
        screenModelScope.launch {
            preferenceRepository.deleteActiveOperatorId()
        }
    }

	/**
	 * Builds the reset state with copy, so every field not named here, such as rolesCache,
	 * currentOwner, filters and dialog flags, keeps its current value.
	 */
	private fun clearStateReduce(
		themeModeFlow: Flow<ThemeMode>,
		autoUpdatePausedFlow: Flow<Boolean>,
		quickLookEnabled: Boolean,
		state: UserUiState,
	): UserUiState = state.copy(
		themeMode = themeModeFlow,
		isAutoUpdatePaused = autoUpdatePausedFlow,
		isProductQuickLookEnabled = quickLookEnabled,
		activeOperatorId = null,
		// The cancelled observation below can no longer end its loading.
		isLoading = false,
		currentActiveUser = null,
		userRole = null,
		// The previous business's users would otherwise stand in for this one's until they load.
		usersList = emptyList(),
		filteredUsersList = emptyList(),
	)

    /**
     * Puts the given user into state as the active operator with the business's membership role,
     * then saves them as the operator and, when they own the business, as the owner. A business
     * without membershipRoleId leaves everything unchanged.
     */
    private fun seedMembershipAccess(
        userId: String,
        business: BusinessDomain
    ) {
        val membershipRoleId = business.membershipRoleId ?: return
        val businessId = business.businessId
        val currentState = mutableState.value
        // Nothing is done when state already holds this user and this role, both tied to this
        // business, so repeated seeding does not rewrite preferences.
        if (
            currentState.userRole?.roleId == membershipRoleId &&
            currentState.userRole?.businessId == businessId &&
            currentState.currentActiveUser?.userId == userId &&
            currentState.currentActiveUser?.businessId == businessId
        ) {
            return
        }

        screenModelScope.launch {
            val cachedRole = mutableState.value.rolesCache[membershipRoleId]
            // rolesCache is checked before resolveRole, which would read the local store first; a
            // role found nowhere ends the launch with state and preferences untouched.
            val resolvedRole = cachedRole ?: resolveRole(businessId, membershipRoleId) ?: return@launch

            updateState { state ->
                // Profile data is only carried over when the active user is the same person
                val sameUser = state.currentActiveUser?.takeIf { it.userId == userId }
                // An active user row is reused only when both user and business match; a user
                // known under another business gets a new row for this business with their name,
                // contact and picture carried over.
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
                // For example, with isOwnerMembership true and ownerId equal to userId, the seeded
                // user also becomes currentOwner; otherwise currentOwner is kept only when it
                // belongs to this business and is cleared when not.
                val isSeededUserBusinessOwner =
                    business.isOwnerMembership && userId == business.ownerId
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

            // Preferences are written after the state update, so the screen shows the operator
            // before the write completes.
            preferenceRepository.saveActiveOperatorId(userId)
            if (business.isOwnerMembership && userId == business.ownerId) {
                preferenceRepository.saveOwnerId(userId)
            }
        }
    }

    private fun clearErrorMessage() {
        updateState { it.copy(error = null) }
    }

    private fun clearSuccessMessage() {
        updateState { it.copy(successMessage = null) }
    }


    private fun clearError() {
        updateState { it.copy(error = null) }
    }

    private fun toggleIsEditMode(state: Boolean) {
        updateState { it.copy(isEditMode = state) }
    }

    private fun toggleAddUser(add: Boolean) {
        updateState { it.copy(toggleAddUser = add) }
    }

    /**
     * Rebuilds filteredUsersList from usersList using roleFilter and userFilter. The role test
     * looks each user's role up in rolesCache and compares its roleName's enum name, so with
     * roleFilter "MANAGER" a user whose role is not cached is left out. The status test compares
     * userStatus.name with userFilter. Because it reads mutableState.value, it must run after the
     * state it depends on has been updated.
     */
    private fun applyFilters() {
        val currentState = mutableState.value
        var filteredList = currentState.usersList

        // Apply role filter
        if (currentState.roleFilter != "All Roles") {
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

        updateState { it.copy(filteredUsersList = filteredList) }
    }

    /**
     * The copy already puts usersList into filteredUsersList; applyFilters then runs with both
     * filters at their "All" values and produces the same list.
     */
    private fun clearAllFilters() {
        updateState {
            it.copy(
                selectedFilters = emptySet(),
                roleFilter = "All Roles",
                userFilter = "All Users",
                filteredUsersList = it.usersList
            )
        }
        applyFilters()
    }

    /**
     * A null or empty role only opens or closes the role dropdown. Otherwise any of the four role
     * names is removed from selectedFilters and the new role is added unless it is "All Roles" or
     * two entries are still left. For example, {"Active", "MANAGER"} plus "STAFF" becomes
     * {"Active"} and then {"Active", "STAFF"}.
     */
    private fun toggleRoleFilter(state: Boolean, role: String? = null) {
        if (role.isNullOrEmpty()) {
            updateState { it.copy(expandFilteredRoles = state) }
        } else {
            val newFilters = mutableState.value.selectedFilters.toMutableSet().apply {
                removeAll { it in listOf("OWNER", "MANAGER", "STAFF", "KITCHEN") }
                if (role != "All Roles" && size < 2) add(role)
            }
            updateState { it.copy(expandFilteredRoles = state, roleFilter = role, selectedFilters = newFilters) }
            applyFilters()
        }
    }

    /**
     * Works like the role filter: a null or empty status only toggles the dropdown; otherwise
     * "Active" and "InActive" are removed and the new status is added unless it is "All Users" or
     * two entries remain. For example, {"KITCHEN", "Active"} plus "InActive" becomes {"KITCHEN",
     * "InActive"}.
     */
    private fun toggleUserStatusFilter(state: Boolean, status: String? = null) {
        if (status.isNullOrEmpty()) {
            updateState { it.copy(expandFilteredUsers = state) }
        } else {
            val newFilters = mutableState.value.selectedFilters.toMutableSet().apply {
                removeAll { it in listOf("Active", "InActive") }
                if (status != "All Users" && size < 2) add(status)
            }
            updateState { it.copy(expandFilteredUsers = state, userFilter = status, selectedFilters = newFilters) }
            applyFilters()
        }
    }

    private fun toggleShowPrivilegeEdit(show: Boolean) {
        updateState { it.copy(showPrivilegeEdit = show) }
    }

    private fun toggleUserSwitchDialog(show: Boolean) {
        updateState { it.copy(showUserSwitchDialog = show) }
    }

    private fun toggleOperatorSelectionDialog(show: Boolean) {
        updateState { it.copy(showOperatorSelectionDialog = show) }
    }


    private fun setPin(pin: String) {
        screenModelScope.launch {

            // On success the use case's result is stored as hashedPin; a rejected PIN goes through
            // handleError, which also ends loading and emits ShowError.
            when (val result = validate.setPin(pin)) {
                is DataResult.Success -> {
                    updateState {
                        copy(
                            hashedPin = result.data
                        )
                    }
                }

                is DataResult.Error -> {
                    handleError(result.message)
                }
            }
        }
    }

    /**
     * Moves pinSetupStatus through Saving, then Saved or Failed. The PIN is validated and hashed,
     * written to the user locally, the list is reloaded and the change is pushed to the remote
     * while online. A failure at either step only sets Failed: nothing is queued for retry and no
     * error message is set.
     */
    private fun createPinForUser(
        user: UserDomain,
        pin: String
    ) {
        screenModelScope.launch {
            updateState {
                copy(
                    pinSetupStatus = PinSetupStatus.Saving
                )
            }
            when (val result = validate.setPin(pin)) {
                is DataResult.Success -> {
                    // The hashed value is cast to String and replaces the user's pin; every other
                    // field of the passed user is saved as it is.
                    val updatedUser = (result.data as String).let { user.copy(pin = it) }

                    when (userMutationUseCase.updateLocal(updatedUser)) {
                        is DataResult.Success -> {
                            updateState {
                                copy(
                                    currentActiveUser = if (currentActiveUser?.userId == user.userId) {
                                        updatedUser
                                    } else {
                                        currentActiveUser
                                    },
                                    pinSetupStatus = PinSetupStatus.Saved
                                )
                            }
                            // fetchUsers reads the local store first, so the reload shows the new
                            // PIN unless a fetch for the same business is already running, in
                            // which case it returns without reloading.
                            fetchUsers(user.businessId)
                            // Push the new PIN to the remote only while online.
                            if (networkMonitor.isConnected.value) {
                                userMutationUseCase.syncUpdateToRemote(updatedUser)
                            }
                        }

                        is DataResult.Error -> {
                            updateState {
                                copy(
                                    pinSetupStatus = PinSetupStatus.Failed
                                )
                            }
                        }
                    }
                }

                is DataResult.Error -> {
                    updateState {
                        copy(
                            pinSetupStatus = PinSetupStatus.Failed
                        )
                    }
                }
            }
        }
    }

    private fun targetUserSwitch(targetUser: UserDomain?) {
        updateState {
            copy(
                targetUser = targetUser
            )
        }
    }

    /**
     * Compares the entered PIN with the target's stored pin, converted to text, through the same
     * use case that hashed it.
     */
    private fun verifyPin(
        pin: String,
        targetUser: UserDomain? = null
    ): Boolean = validate.verifyPin(pin, targetUser?.pin.toString())

    /**
     * A null target does nothing. The tracker's result is copied into all three fields, together
     * with the user id, so the screen can tell whose counts it shows.
     */
    private suspend fun loadInventoryAdjustmentPinFailures(targetUser: UserDomain?) {
        if (targetUser == null) return
        val lockoutState = pinLockoutTracker.loadFailure(targetUser)
        updateState {
            it.copy(
                inventoryAdjustmentPinFailureUserId = targetUser.userId,
                inventoryAdjustmentPinFailedAttempts = lockoutState.failedAttempts,
                inventoryAdjustmentPinLockedUntilEpochMs = lockoutState.lockedUntilEpochMs
            )
        }
    }

    /**
     * The tracker counts the failure against maxFailedAttempts and returns both the count and any
     * lock-out time; this method only copies them into state.
     */
    private suspend fun recordInventoryAdjustmentPinFailure(
        targetUser: UserDomain?,
        maxFailedAttempts: Int
    ) {
        if (targetUser == null) return
        val lockoutState = pinLockoutTracker.recordFailure(targetUser, maxFailedAttempts)
        updateState {
            it.copy(
                inventoryAdjustmentPinFailureUserId = targetUser.userId,
                inventoryAdjustmentPinFailedAttempts = lockoutState.failedAttempts,
                inventoryAdjustmentPinLockedUntilEpochMs = lockoutState.lockedUntilEpochMs
            )
        }
    }

    /**
     * Stores the tracker's state after clearing, tied to the target user like the other two
     * lockout handlers.
     */
    private suspend fun clearInventoryAdjustmentPinFailures(targetUser: UserDomain?) {
        if (targetUser == null) return
        val lockoutState = pinLockoutTracker.clearFailure(targetUser)
        updateState {
            it.copy(
                inventoryAdjustmentPinFailureUserId = targetUser.userId,
                inventoryAdjustmentPinFailedAttempts = lockoutState.failedAttempts,
                inventoryAdjustmentPinLockedUntilEpochMs = lockoutState.lockedUntilEpochMs
            )
        }
    }

    /**
     * Replaces only currentActiveUser; userRole is left as it was, even when the new user's roleId
     * differs.
     */
    private fun updateProfileObserver(user: UserDomain) {
        updateState {
            copy(currentActiveUser = user)
        }
    }

    private fun toggleLogOutDialog(show: Boolean) {
        updateState {
            copy(toggleLogOutDialog = show)
        }
    }

    private fun setSelectedUser(user: UserDomain) {
        updateState {
            copy(selectedUser = user)
        }
    }

    /**
     * Loads the preset role's default privileges, replacing any edits made through
     * updatePrivilegeState.
     */
    private fun updatePrivilegesForRole(role: DomainPredefinedRole) {
        val defaultPrivileges = role.defaultPrivileges
        updateState {
            copy(domainPrivileges = defaultPrivileges)
        }
    }

    /**
     * Updates the privilege object within the UI state with the provided [privileges].
     */
    private fun updatePrivilegeState(privileges: DomainPrivileges) {
        updateState {
            copy(domainPrivileges = privileges)
        }
    }

    /**
     * Makes targetUser the active operator. Inactive users are refused; the same user only has the
     * choice saved and the dialogs closed. Otherwise the stored row is used when it is in the same
     * business, its role is resolved, state and the operator preference are updated and both
     * dialogs close. Any exception queues the whole switch for retry and reports the message.
     */
    fun switchUser(targetUser: UserDomain) {
        screenModelScope.launch {
            try {
                setLoading(true)
                clearError()

                // Business Logic: Validation
                if (targetUser.userStatus.name != "Active") {
                    // handleError already sets isLoading to false, so the early return leaves no
                    // spinner running.
                    handleError("Cannot switch to inactive user")
                    return@launch
                }

                // Avoid re-switching to the same user. Picked from the operator picker, they
                // become the chosen operator.
                if (targetUser.userId == mutableState.value.currentActiveUser?.userId) {
                    preferenceRepository.saveActiveOperatorId(targetUser.userId)
                    toggleUserSwitchDialog(false)
                    toggleOperatorSelectionDialog(false)
                    setLoading(false)
                    return@launch
                }

                // EXECUTION: Switch state
                // Prefer the stored user when it belongs to the same business as targetUser
                val domainUser = userLocal.observeUser(targetUser.userId).firstOrNull()
                // A stored row from another business is ignored, so an owner stored under a
                // different business keeps this business's id and role from targetUser.
                val resolvedUser = domainUser?.takeIf { it.businessId == targetUser.businessId } ?: targetUser

                // The role may be null, for example offline with no local or cached copy; state
                // then holds the user with a null userRole.
                val role = resolveRole(resolvedUser.businessId, resolvedUser.roleId)

                updateState {
                    it.copy(
                        currentActiveUser = resolvedUser,
                        userRole = role
                    )
                }

                // EXECUTION: Persist session
                preferenceRepository.deleteActiveOperatorId()
                // The old id is deleted before the new one is saved, so collectors of the
                // preference see the previous operator removed first.
                preferenceRepository.saveActiveOperatorId(resolvedUser.userId)

                // Reset UI related states
                toggleUserSwitchDialog(false)
                toggleOperatorSelectionDialog(false)
                setLoading(false)

            } catch (e: Exception) {
                // The retry calls switchUser again from the start, including the same-user and
                // inactive checks.
                retryManager.enqueue {
                    switchUser(targetUser)
                }
                handleError(e.message.orEmpty())
            }
        }
    }

    /**
     * Chooses the operator from the users already in state, without loading them, so the list must
     * hold this business's users first. With one active user, that user is switched to; with
     * several, the signed-in account's user if listed, otherwise the picker opens. With none, the
     * stored operator is replaced by authUserId when one is given.
     */
    private fun resolveOperatorForBusiness(businessId: String, authUserId: String?) {
        screenModelScope.launch {
            try {
                val activeUsers = state.value.usersList.filter {
                    it.businessId == businessId && it.userStatus.name == "Active"
                }

                if (activeUsers.isNotEmpty()) {
                    if (activeUsers.size == 1) {
                        switchUser(activeUsers.first())
                    } else {
                        val authUser = activeUsers.find { it.userId == authUserId }
                        if (authUser != null) {
                            switchUser(authUser)
                        } else {
                            toggleOperatorSelectionDialog(true)
                        }
                    }
                } else {
                    preferenceRepository.deleteActiveOperatorId()
                    // Fallback for empty business
                    authUserId?.let { preferenceRepository.saveActiveOperatorId(it) }
                }
            } catch (e: Exception) {
                handleError("Failed to resolve operator: ${e.message}")
            }
        }
    }


    /**
     * Clears error and successMessage on every call, in either direction, so anything set just
     * before setLoading is wiped.
     */
    internal fun setLoading(isLoading: Boolean) {
        updateState {
            copy(
                isLoading = isLoading,
                error = null,
                successMessage = null
            )
        }
    }

    /**
     * Ends loading, shows the message in state and also puts a ShowError event into state for the
     * screen to handle and clear with ConsumeEvent.
     */
    internal fun handleError(message: String) {
        updateState {
            copy(
                isLoading = false,
                error = message,
                successMessage = null
            )
        }
        screenModelScope.launch { emitEvent(UserEvent.ShowError(message)) }
    }

    /**
     * Creates an OWNER role for the business, with a new random id, the preset's default
     * privileges and the current time, then creates the owner user with that role. Offline, the
     * check reports the error and nothing runs. A role failure is only reported; a user failure
     * queues the whole registration for retry.
     */
    internal fun registerOwnerMembership(businessId: String, owner: UserDomain) {
        screenModelScope.launch {
            // When offline, the error is reported instead and nothing is written.
            if (!requireOnlineForSensitiveWrite(
                    networkMonitor = networkMonitor,
                    operationName = "Creating owner membership",
                    handleError = { handleError(it) },
                )
            ) return@launch
            setLoading(true)
            val nowUtc = OraClock.now()
            val ownerRoleLocalResult = roleRepository.createRole(
                businessId,
                RoleDomain(
                    roleId = Uuid.random().toString(),
                    businessId = businessId,
                    roleName = DomainPredefinedRole.OWNER,
                    privileges = DomainPredefinedRole.OWNER.defaultPrivileges,
                    createdAt = nowUtc,
                    lastUpdate = nowUtc
                )
            )

            when (ownerRoleLocalResult) {
                is DataResult.Error -> {
                    handleError("Failed to create owner role:${ownerRoleLocalResult.message}")
                    return@launch
                }

                is DataResult.Success -> Unit
            }

            // The owner's own row is copied into the new business with the new role, so the passed
            // user's other fields are saved unchanged.
            val localOwnerUser = owner.copy(
                businessId = businessId,
                roleId = ownerRoleLocalResult.data.roleId
            )
            val localResult = userRepository.createUser(businessId, localOwnerUser)

            when (localResult) {
                is DataResult.Success -> {
                    setLoading(false)
                }

                is DataResult.Error -> {
                    retryManager.enqueue {
                        registerOwnerMembership(businessId, owner)
                    }
                    handleError(localResult.message)
                }
            }
        }
    }

    /**
     * Creates the user locally, reloads the list, sets a success message and pushes the new user
     * to the remote while online. A local failure queues the same addUser call for retry and
     * reports the error.
     */
    internal fun addUser(user: UserDomain) {
        screenModelScope.launch {
            setLoading(true)
            when (val localResult = userMutationUseCase.createLocal(user)) {
                is DataResult.Success -> {
                    // The reload reads the local store first, so the new user appears without
                    // waiting for the remote push.
                    fetchUsers(user.businessId)
                    updateState {
                        copy(
                            successMessage = "User '${user.displayName}' added successfully"
                        )
                    }
                    setLoading(false)
                    if (networkMonitor.isConnected.value) {
                        userMutationUseCase.syncCreateToRemote(
                            user = user,
                            businessId = user.businessId,
                        )
                    }
                }

                is DataResult.Error -> {
                    retryManager.enqueue {
                        addUser(user)
                    }
                    handleError(localResult.message)
                }
            }
        }
    }



    /**
     * Loads a business's users. Stored users are shown at once and then used as the result; the
     * remote source is asked only when none are stored. The result gets roles resolved, the active
     * user kept or chosen and the owner found, and remote results are written to the local store.
     * A repeat call for the business being loaded returns; a call for another business cancels the
     * running load.
     */
    internal fun fetchUsers(businessId: String) {
        if (fetchUsersJob?.isActive == true) {
            if (loadingUsersForBusinessId == businessId) return
            fetchUsersJob?.cancel()
        }

        fetchUsersJob = screenModelScope.launch {
            try {
                // Set inside the job, so the early-return check in the next call sees it only once
                // this coroutine has started.
                loadingUsersForBusinessId = businessId

                // Cache-first: immediately show users that are already available locally.
                val localUsers = when (val localResult = userLocal.getUsersByBusinessId(businessId)) {
                    is DataResult.Success -> localResult.data
                    else -> emptyList()
                }

                if (localUsers.isNotEmpty()) {
                    updateState { it.copy(usersList = localUsers, filteredUsersList = localUsers) }
                    applyFilters()
                }

                // No users and no network means show the offline error and stop.
                if (localUsers.isEmpty() && !networkMonitor.isConnected.value) {
                    handleError("No internet connection. Please check your network.")
                    return@launch
                }

                // Show the loading indicator only when nothing is cached; cached users skip the remote fetch.
                if (localUsers.isEmpty()) {
                    setLoading(true)
                }
                clearError()

                // When stored users exist, the result is that same list, so the merge below only
                // removes duplicate user ids.
                val fetchResult = if (localUsers.isNotEmpty()) {
                    DataResult.Success(localUsers)
                } else {
                    userRepository.fetchUsers(businessId)
                }

                when (fetchResult) {
                    is DataResult.Success -> {
                        // Taken before the role lookups below, which suspend; the active user,
                        // role and operator id used later come from this snapshot.
                        var existingState = mutableState.value
                        // Later entries replace earlier ones by userId. For example, stored [A, B]
                        // and fetched [B2, C] with B2 sharing B's id give A, B2 and C.
                        val fetchedUsersMap = localUsers.associateBy { it.userId }.toMutableMap()
                        fetchResult.data.forEach { user ->
                            fetchedUsersMap[user.userId] = user
                        }
                        val filteredUsers = fetchedUsersMap.values.toMutableList()

                        val rolesMap = mutableMapOf<String, RoleDomain>()
                        // Roles are looked up one user at a time; each lookup may go to the local
                        // store or the remote source, and a role not found leaves that user out of
                        // rolesMap.
                        filteredUsers.forEach { user ->
                            val role = resolveRole(user.businessId, user.roleId)
                            if (role != null) rolesMap[user.roleId] = role
                        }

                        val currentHint = existingState.currentActiveUser?.takeIf { it.businessId == businessId }
                        val userRoleHint = existingState.userRole?.takeIf { it.businessId == businessId }

                        // A result without the current active user (an owner of several businesses is
                        // stored under one of them) gets them added, so the list and role cache keep them.
                        if (currentHint != null && filteredUsers.none { it.userId == currentHint.userId }) {
                            filteredUsers.add(currentHint)
                            userRoleHint?.let { rolesMap[it.roleId] = it }
                        }

                        // The owner is the first user whose resolved role is OWNER; failing that,
                        // the active user counts when their current role is OWNER.
                        val ownerUser = filteredUsers.find { rolesMap[it.roleId]?.roleName == DomainPredefinedRole.OWNER }
                            ?: if (currentHint != null && userRoleHint?.roleName == DomainPredefinedRole.OWNER) {
                                currentHint
                            } else {
                                null
                            }

                        if (ownerUser != null) {
                            updateState { it.copy(currentOwner = ownerUser) }
                            // Started as a child of this fetch job, so cancelling the fetch also
                            // cancels the owner-id write.
                            launch {
                                PersistOwnerIdAction(this@UserScreenModel, ownerUser)()
                            }
                        }

                        val activeUser = existingState.activeOperatorId?.let { activeId ->
                            filteredUsers.find { it.userId == activeId }
                        }

                        // Chooses the active user in order: the current user replaced by their row
                        // in the new list, or kept as they are if absent; else the user whose id
                        // is the stored operator id; else the only user when exactly one; else the
                        // earlier active user of this business. For example, no current user,
                        // operator "u2" listed, gives u2.
                        updateState { state ->
                            val currentActiveUser = state.currentActiveUser?.let { current ->
                                filteredUsers.find { it.userId == current.userId } ?: current
                            } ?: activeUser
                            ?: if (filteredUsers.size == 1) {
                                filteredUsers.first()
                            } else {
                                currentHint
                            }

                            state.copy(
                                usersList = filteredUsers,
                                currentActiveUser = currentActiveUser,
                                filteredUsersList = filteredUsers,
                                rolesCache = rolesMap
                            )
                        }

                        // Only remotely fetched users are written locally; stored users are not
                        // written back.
                        if (localUsers.isEmpty()) {
                            filteredUsers.forEach { userLocal.insertUser(it) }
                        }
                        applyFilters()
                        setLoading(false)
                    }

                    is DataResult.Error -> {
                        // Only retry and report the error when no users are shown yet.
                        if (mutableState.value.usersList.isEmpty()) {
                            retryManager.enqueue {
                                fetchUsers(businessId)
                            }
                            handleError(fetchResult.message)
                        }
                        setLoading(false)
                    }
                }
            } finally {
                // Clears the markers only if they still belong to this coroutine. For example, a
                // load of "b1" cancelled by a load of "b2" finds "b2" stored and leaves it.
                if (loadingUsersForBusinessId == businessId) {
                    loadingUsersForBusinessId = null
                }
                if (fetchUsersJob == coroutineContext[Job]) {
                    fetchUsersJob = null
                }
            }
        }
    }


    // Looks the role up in the local store (so a role edited in Team is read fresh), then the
    // state cache, then the remote source.
    suspend fun resolveRole(businessId: String, roleId: String): RoleDomain? {
        // An error or a null row falls through to the cache and the remote lookup.
        when (val local = roleLocal.getRoleById(roleId)) {
            is DataResult.Success -> {
                // A local hit is also put into rolesCache, so later cache reads return it.
                if (local.data != null) {
                    cacheRole(roleId, local.data)
                    return local.data
                }
            }

            is DataResult.Error -> Unit
        }
        // Reached when the local lookup failed or found no row.
        mutableState.value.rolesCache[roleId]?.let { return it }

        // Offline with no local or cached copy, the role is null.
        if (!networkMonitor.isConnected.value) return null

        // A remote hit is cached in state and stored locally; a missing row or an error gives
        // null.
        val remote = roleRepository.fetchRoleById(businessId, roleId)
        return when (remote) {
            is DataResult.Success -> remote.data?.also { role ->
                cacheRole(roleId, role)
                roleLocal.insertRole(role)
            }

            is DataResult.Error -> null
        }
    }

    /**
     * Adds or replaces one entry, reading the cache inside updateState so concurrent additions are
     * not lost.
     */
    private fun cacheRole(roleId: String, role: RoleDomain) {
        updateState { state ->
            state.copy(rolesCache = state.rolesCache + (roleId to role))
        }
    }

    /**
     * Observes one user of one business. The stored row for this business, if any, is put into
     * state at once with its role; then the local user flow is collected through
     * ObservedUserCollector. A previous observation is cancelled first. Cancellation ends quietly,
     * and any other exception queues a new observation for retry and reports the error.
     */
    fun observeUser(uid: String, businessId: String) {
        val key = uid to businessId
        // Already observing this user in this business
        if (observedUserKey == key && observeUserJob?.isActive == true) {
            return
        }
        observeUserJob?.cancel()
        observeUserJob = screenModelScope.launch {
            // Set inside the new job, after the previous one was cancelled.
            observedUserKey = key
            // One row per user is stored, so an owner of several businesses may be stored under
            // another one; that row and its role are not this business's.
            val currentUser = when (val local = userLocal.getUserById(uid)) {
                is DataResult.Success -> local.data?.takeIf { it.businessId == businessId }
                is DataResult.Error -> null
            }
            // With no stored row for this business, state keeps its current active user and role
            // until the collector updates them.
            if (currentUser != null) {
                val resolvedRole =
                    resolveRole(businessId, currentUser.roleId)
                        ?: mutableState.value.userRole?.takeIf {
                            it.roleId == currentUser.roleId && it.businessId == businessId
                        }
                updateState {
                    it.copy(
                        currentActiveUser = currentUser,
                        userRole = resolvedRole
                    )
                }
            }
            // Also clears error and successMessage before collection begins.
            setLoading(true)
            try {
                // The collector takes the user's row of this business from the backend when the
                // stored one differs, and stores it.
                userLocal.observeUser(uid).collect(ObservedUserCollector(this@UserScreenModel, uid, businessId))
            } catch (e: CancellationException) {
                return@launch
            } catch (e: Exception) {
                retryManager.enqueue { observeUser(uid, businessId) }
                handleError(e.message.orEmpty())
            }
        }.also { job ->
            job.invokeOnCompletion { throwable ->
                if (observeUserJob === job) {
                    observeUserJob = null
                }
                if (throwable !is CancellationException && observedUserKey == key) {
                    observedUserKey = null
                }
            }
        }
    }


    /**
     * Saves a role edit. The privileges are normalized, the business type is read locally and the
     * kitchen rule is checked; any failure ends with handleError and loading off. The role is then
     * written locally as unsynced and put into rolesCache, and while online it is pushed and
     * marked synced or failed.
     */
    internal fun updateRole(role: RoleDomain) {
        screenModelScope.launch {
            setLoading(true)
            clearError()
            val normalizedRole = role.withNormalizedPrivileges()
            // An error reading the business stops the update; a business or type that is missing
            // is handled just below.
            val businessType = when (val businessResult =
                businessLocalRepository.getBusinessById(normalizedRole.businessId)
            ) {
                is DataResult.Success -> businessResult.data?.businessType
                is DataResult.Error -> {
                    handleError(businessResult.message)
                    setLoading(false)
                    return@launch
                }
            }
            // Covers both a missing business row and a business without a type, since the role
            // cannot be checked against either.
            if (businessType == null) {
                handleError("Unable to validate role for this business right now.")
                setLoading(false)
                return@launch
            }
            val validationError = normalizedRole.kitchenRestrictionError(businessType)
            if (validationError != null) {
                handleError(validationError)
                setLoading(false)
                return@launch
            }

            val localResult = roleLocal.updateRoleUnsynced(normalizedRole)
            if (localResult is DataResult.Error) {
                // Only the local write is queued for retry; rolesCache and the remote push are not
                // part of the retry.
                retryManager.enqueue {
                    roleLocal.updateRoleUnsynced(normalizedRole)
                }
                handleError(localResult.message)
                setLoading(false)
                return@launch
            }

            // The cache is updated right after the local write, so filters and permission checks
            // see the new privileges before any remote push.
            updateState {
                copy(
                    rolesCache = rolesCache.toMutableMap().apply {
                        put(normalizedRole.roleId, normalizedRole)
                    }
                )
            }
            // Loading ends before the remote push, so the screen does not wait for the network.
            setLoading(false)

            // Try to push to Supabase (non-fatal if offline)
            if (!networkMonitor.isConnected.value) return@launch
            when (val result = roleRepository.updateRole(normalizedRole)) {
                is DataResult.Success -> roleLocal.markRoleSynced(normalizedRole.roleId)
                is DataResult.Error -> roleLocal.markRoleSyncFailed(
                    normalizedRole.roleId,
                    result.message
                )
            }
        }
    }

    /**
     * Asks the hydrator for a repaired copy of the user; a null result changes nothing. The copy
     * is applied only when that user is still the active one, which is checked after the hydrator
     * returns.
     */
    private suspend fun repairStartupUserCache(userId: String, businessId: String) {
        val hydratedUser = userIdentityHydrator.repairStartupUserCache(
            userId = userId,
            businessId = businessId
        ) ?: return
        val currentUser = state.value.currentActiveUser
        if (currentUser?.userId == userId) {
            updateState {
                // Inside updateState the receiver is the current state, so rolesCache here is the
                // latest cache, not the one read before the hydrator ran.
                repairStartupUserCacheState(
                    hydratedUser = hydratedUser,
                    currentRoleCache = rolesCache
                )
            }
        }
    }

    // Falls back to the current role when the hydrated user's role is not cached yet.
    private fun UserUiState.repairStartupUserCacheState(
        hydratedUser: UserDomain,
        currentRoleCache: Map<String, RoleDomain>,
    ): UserUiState = copy(
        currentActiveUser = hydratedUser,
        userRole = currentRoleCache[hydratedUser.roleId] ?: userRole,
    )

    /**
     * Saves a profile edit locally, reloads the list and pushes the change while online. A local
     * failure queues only the local update for retry, so the remote push does not run in that
     * retry.
     */
    internal fun updateUser(user: UserDomain) {
        screenModelScope.launch {
            setLoading(true)
            when (val localResult = userMutationUseCase.updateLocal(user)) {
                is DataResult.Success -> {
                    // The reload reads the local store first, so the edit shows at once unless a
                    // load of the same business is already running.
                    fetchUsers(user.businessId)
                    setLoading(false)
                    if (networkMonitor.isConnected.value) {
                        userMutationUseCase.syncUpdateToRemote(user)
                    }
                }
                is DataResult.Error -> {
                    retryManager.enqueue {
                        userMutationUseCase.updateLocal(user)
                    }
                    handleError(localResult.message)
                    setLoading(false)
                }
            }
        }
    }

    /**
     * Saves a profile together with a new picture through one use-case call and only while online.
     * Success clears the picked bytes, restarts observation of that user and reloads the list.
     * Failure queues the same call for retry and reports the error.
     */
    internal fun updateUserWithImage(user: UserDomain, imageBytes: ByteArray) {
        screenModelScope.launch {
            if (!requireOnlineForSensitiveWrite(
                    networkMonitor,
                    "Updating profile images",
                    ::handleError
                )
            ) {
                return@launch
            }
            setLoading(true)
            when (val result = userMutationUseCase.updateWithImage(user, imageBytes)) {
                is DataResult.Success -> {
                    updateState { copy(profileImageBytes = null) }
                    // observeUser returns at once when this user and business are already being
                    // observed, so this restarts nothing in that case.
                    observeUser(user.userId, user.businessId)
                    fetchUsers(user.businessId)
                    setLoading(false)
                }
                is DataResult.Error -> {
                    retryManager.enqueue {
                        userMutationUseCase.updateWithImage(user, imageBytes)
                    }
                    handleError(result.message)
                    setLoading(false)
                }
            }
        }
    }

    /**
     * The event lives in state until the screen sends ConsumeEvent, so a second event before that
     * replaces the first.
     */
    private fun emitEvent(event: UserEvent) {
        updateState { it.copy(event = event) }
    }

    /**
     * A null clears the picked image; updateUserWithImage sets it back to null after a successful
     * save.
     */
    private fun setProfileImageBytes(newImageBytes: ByteArray?) {
        updateState {
            copy(profileImageBytes = newImageBytes)
        }
    }
    // Forgets the observed key only while the finished job is still the active observer.
    private fun onObserveUserCompleted(observeKey: Pair<String, String>?, job: Job) {
        if (observedUserKey == observeKey && observeUserJob == job) {
            observedUserKey = null
        }
    }
}
