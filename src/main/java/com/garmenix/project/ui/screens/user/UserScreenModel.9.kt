package com.garmenix.project.ui.screens.user

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.RetryManager
import com.garmenix.project.data.mapper.withNormalizedPrivileges
import com.garmenix.project.domain.models.supabase.RoleDomain
import com.garmenix.project.domain.models.supabase.UserDomain
import com.garmenix.project.domain.models.supabase.kitchenRestrictionError
import com.garmenix.project.domain.repositories.sqldelight.BusinessLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.RoleLocalRepository
import com.garmenix.project.domain.repositories.supabase.RoleRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.ui.utils.BaseScreenModel
import com.garmenix.project.ui.utils.requireOnlineForSensitiveWrite
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class UserScreenModel(
    private val roleRepository: RoleRepository,
    private val roleLocal: RoleLocalRepository,
    private val businessLocalRepository: BusinessLocalRepository,
    private val userMutationUseCase: UserMutationUseCase,
    internal val userIdentityHydrator: UserIdentityHydrator,
    private val retryManager: RetryManager,
    internal val networkMonitor: NetworkMonitor
) : BaseScreenModel<UserUiState, UserAction, UserEvent>() {

    val isConnected: StateFlow<Boolean> = networkMonitor.isConnected

    internal fun updateRole(role: RoleDomain) {
        screenModelScope.launch {
            setLoading(true)
            clearError()
            // Normalized once so validation, the local row, the cache and the remote push all use
            // the same privileges.
            val normalizedRole = role.withNormalizedPrivileges()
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
            // A null business type means the business is missing locally; the role is refused
            // rather than saved without the kitchen restriction check.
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
                // The retry repeats only the local write, and the error is still shown now.
                retryManager.enqueue {
                    roleLocal.updateRoleUnsynced(normalizedRole)
                }
                handleError(localResult.message)
                setLoading(false)
                return@launch
            }

            updateState {
                copy(
                    rolesCache = rolesCache.toMutableMap().apply {
                        put(normalizedRole.roleId, normalizedRole)
                    }
                )
            }
            // Loading ends before the remote push because the local write already succeeded; a
            // failed sync is recorded on the row and does not block the screen.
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

    private suspend fun repairStartupUserCache(userId: String, businessId: String) {
        val hydratedUser = userIdentityHydrator.repairStartupUserCache(
            userId = userId,
            businessId = businessId
        ) ?: return
        val currentUser = state.value.currentActiveUser
        // The hydration suspends, so the active user may change meanwhile; state is patched only
        // if it still belongs to userId, so one user's profile never overwrites another's.
        if (currentUser?.userId == userId) {
            updateState {
                repairStartupUserCacheState(
                    hydratedUser = hydratedUser,
                    currentRoleCache = rolesCache
                )
            }
        }
    }

    internal fun updateUser(user: UserDomain) {
        screenModelScope.launch {
            setLoading(true)
            when (val localResult = userMutationUseCase.updateLocal(user)) {
                is DataResult.Success -> {
                    fetchUsers(user.businessId)
                    setLoading(false)
                    // When offline, the remote sync is skipped and the change stays local.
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

    internal fun updateUserWithImage(user: UserDomain, imageBytes: ByteArray) {
        screenModelScope.launch {
            // Image updates need the network, so this returns before loading is set when offline.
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
                    // The picked image is cleared only on success, so a failed upload keeps it.
                    updateState { copy(selectedImageBytes = null) }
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
}
