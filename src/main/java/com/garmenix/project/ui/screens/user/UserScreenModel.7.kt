package com.garmenix.project.ui.screens.user

import cafe.adriel.voyager.core.model.screenModelScope

import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.RetryManager
import com.garmenix.project.domain.models.supabase.DomainPredefinedRole
import com.garmenix.project.domain.models.supabase.RoleDomain
import com.garmenix.project.domain.models.supabase.UserDomain
import com.garmenix.project.domain.repositories.sqldelight.UserLocalRepository
import com.garmenix.project.domain.repositories.supabase.UserRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.ui.utils.BaseScreenModel

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class UserScreenModel(
    private val userRepository: UserRepository,
    private val userLocal: UserLocalRepository,
    private val retryManager: RetryManager,
    internal val networkMonitor: NetworkMonitor
) : BaseScreenModel<UserUiState, UserAction, UserEvent>() {

    val isConnected: StateFlow<Boolean> = networkMonitor.isConnected()

    private var fetchUsersJob: Job? = null
    private var loadingUsersForBusinessId: String? = null

    internal fun fetchUsers(businessId: String) {
        // A repeat call for the same business while a fetch is running is dropped; a call for
        // another business cancels the running one.
        if (fetchUsersJob?.isActive == true) {
            if (loadingUsersForBusinessId == businessId) return
            fetchUsersJob?.cancel()
        }

        fetchUsersJob = screenModelScope.launch {
            try {
                loadingUsersForBusinessId = businessId

                // Cache-first: immediately show users that are already available locally.
                val localUsers = when (val localResult = userLocal.getUsersByBusinessId(businessId)) {
                    is DataResult.Success -> localResult.data
                    else -> emptyList()
                }

                if (localUsers.isNotEmpty()) {
                    updateState { it.copy(usersList = localUsers, filteredUsers = localUsers) }
                    applyFilters()
                }

                // No users and no network means show the offline error and stop.
                if (localUsers.isEmpty() && !networkMonitor.isConnected().value) {
                    handleError("No internet connection. Please check your network.")
                    return@launch
                }

                // Show the loading indicator only when nothing is cached; cached users skip the remote fetch.
                if (localUsers.isEmpty()) {
                    setLoading(true)
                }
                clearError()

                val fetchResult = if (localUsers.isNotEmpty()) {
                    DataResult.Success(localUsers)
                } else {
                    userRepository.fetchUsers(businessId)
                }

                when (fetchResult) {
                    is DataResult.Success -> {
                        var existingState = mutableState.value
                        // Merged by userId, so a fetched user replaces a local one with the same
                        // id.
                        val fetchedUsersMap = localUsers.associateBy { it.userId }.toMutableMap()
                        fetchResult.data.forEach { user ->
                            fetchedUsersMap[user.userId] = user
                        }
                        val filteredUsers = fetchedUsersMap.values.toMutableList()

                        val rolesMap = mutableMapOf<String, RoleDomain>()
                        filteredUsers.forEach { user ->
                            val role = resolveRole(user.businessId, user.roleId)
                            // Users whose role does not resolve get no roles entry and cannot be
                            // picked as owner.
                            if (role != null) rolesMap[user.roleId] = role
                        }

                        // Hints from a different business are ignored so a user from another
                        // business is never carried over.
                        val currentHint = existingState.currentActiveUser?.takeIf { it.businessId == businessId }
                        val userRoleHint = existingState.userRole?.takeIf { it.businessId == businessId }

                        // An empty result falls back to the current active user so the list and
                        // role cache are not left empty.
                        if (filteredUsers.isEmpty() && currentHint != null) {
                            filteredUsers.add(currentHint)
                            userRoleHint?.let { rolesMap[it.roleId] = it }
                        }

                        val ownerUser = filteredUsers.find { rolesMap[it.roleId]?.roleName == DomainPredefinedRole.OWNER }
                            ?: if (currentHint != null && userRoleHint?.roleName == DomainPredefinedRole.OWNER) {
                                currentHint
                            } else {
                                null
                            }

                        if (ownerUser != null) {
                            updateState { it.copy(owner = ownerUser) }
                            // Child coroutine so the state update is not held up; it is cancelled
                            // together with this fetch.
                            launch {
                                syncOwnerUser(ownerUser)
                            }
                        }

                        val activeUser = existingState.activeOperatorId?.let { activeId ->
                            filteredUsers.find { it.userId == activeId }
                        }

                        // Active user is chosen in this order: the current user refreshed from the
                        // new list (kept even if absent from it), then the activeOperatorId match,
                        // then the only user, then the hint.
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
                                filteredUsers = filteredUsers,
                                rolesCache = rolesMap
                            )
                        }

                        // Only remotely fetched users are written; cached ones are already stored
                        // locally.
                        if (localUsers.isEmpty()) {
                            filteredUsers.forEach { userLocal.insertUser(it) }
                        }
                        applyFilters()
                        setLoading(false)
                    }

                    is DataResult.Error -> {
                        // Only retry and report the error when no users are shown yet.
                        if (mutableState.value.usersList.isEmpty()) {
                            // The retry calls fetchUsers again, so the same-business guard applies
                            // to it.
                            retryManager.enqueue {
                                fetchUsers(businessId)
                            }
                            handleError(fetchResult.message)
                        }
                        setLoading(false)
                    }
                }
            } finally {
                if (loadingUsersForBusinessId == businessId) {
                    loadingUsersForBusinessId = null
                }
                // A newer call may already have replaced this job after cancelling it, so only the
                // coroutine that is still current clears the field; otherwise a cancelled run
                // would wipe out the reference to its successor.
                if (fetchUsersJob == coroutineContext[Job]) {
                    fetchUsersJob = null
                }
            }
        }
    }

}
