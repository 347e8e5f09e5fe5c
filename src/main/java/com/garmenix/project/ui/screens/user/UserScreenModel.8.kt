package com.garmenix.project.ui.screens.user

import cafe.adriel.voyager.core.model.screenModelScope

import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.RetryManager
import com.garmenix.project.domain.models.supabase.RoleDomain
import com.garmenix.project.domain.repositories.sqldelight.RoleLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.UserLocalRepository
import com.garmenix.project.domain.repositories.supabase.RoleRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.ui.utils.BaseScreenModel
import java.util.concurrent.CancellationException

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class UserScreenModel(
    private val userLocal: UserLocalRepository,
    private val roleRepository: RoleRepository,
    private val roleLocal: RoleLocalRepository,
    private val retryManager: RetryManager,
    private val networkMonitor: NetworkMonitor,
) : BaseScreenModel<UserUiState, UserAction, UserEvent>() {

    val isConnected: StateFlow<Boolean> = networkMonitor.isConnected
    private var observeUserJob: Job? = null
    private var observedUserKey: Pair<String, String>? = null

    // Looks the role up in the state cache, then the local store, then the remote source.
    suspend fun resolveRole(businessId: String, roleId: String): RoleDomain? {
        val state = mutableState.value
        state.rolesCache[roleId]?.let { return it }

        // An error or a null row falls through to the remote lookup.
        when (val local = roleLocal.getRoleById(roleId)) {
            is DataResult.Success -> {
                if (local.data != null) {
                    cacheRole(roleId, local.data)
                    return local.data
                }
            }

            is DataResult.Error -> Unit
        }

        // Offline with no cached or local role, give up and let the caller fall back.
        if (!networkMonitor.isConnected.value) return null

        val remote = roleRepository.fetchRoleById(businessId, roleId)
        return when (remote) {
            is DataResult.Success -> {
                cacheRole(roleId, remote.data)
                // Stored locally so later lookups avoid the network.
                roleLocal.insertRole(remote.data)
                remote.data
            }

            is DataResult.Error -> null
        }
    }

    private fun cacheRole(roleId: String, role: RoleDomain) {
        updateState { state ->
            state.copy(rolesCache = state.rolesCache + (roleId to role))
        }
    }

    fun observeUser(uid: String, businessId: String) {
        val key = uid to businessId
        // Already observing this user in this business
        if (observedUserKey == key && observeUserJob?.isActive == true) {
            return
        }
        // Only one collector at a time may write user and role into state.
        observeUserJob?.cancel()
        observeUserJob = screenModelScope.launch {
            observedUserKey = key
            val currentUser = when (val local = userLocal.getUserById(uid)) {
                is DataResult.Success -> local.data
                is DataResult.Error -> null
            }
            // Show the stored user at once, before the live flow emits.
            if (currentUser != null) {
                val resolvedRole =
                    resolveRole(businessId, currentUser.roleId) ?: mutableState.value.userRole
                updateState {
                    it.copy(
                        user = currentUser,
                        userRole = resolvedRole
                    )
                }
            }
            setLoading(true)
            try {
                userLocal.observeUser(uid).collect { resolvedUser ->
                    val resolvedRole =
                        resolveRole(businessId, resolvedUser.roleId) ?: mutableState.value.userRole
                    updateState {
                        it.copy(
                            user = resolvedUser,
                            userRole = resolvedRole
                        )
                    }
                    setLoading(false)
                }
            } catch (e: CancellationException) {
                return@launch
            } catch (e: Exception) {
                // On failure the whole observation is queued to restart with the same uid and
                // businessId.
                retryManager.enqueue { observeUser(uid, businessId) }
                handleError(e.message)
            }
        }.also { job ->
            job.invokeOnCompletion { throwable ->
                if (observeUserJob === job) {
                    observeUserJob = null
                }
                // Cancellation leaves the key alone, so the key stays set when a newer observation
                // replaced this job. A normal end or failure clears it, if still ours, so the next
                // call starts over.
                if (throwable !is CancellationException && observedUserKey == key) {
                    observedUserKey = null
                }
            }
        }
    }
}
