package com.garmenix.project.ui.screens.user

import cafe.adriel.voyager.core.model.screenModelScope

import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.RetryManager
import com.garmenix.project.domain.models.supabase.DomainPredefinedRole
import com.garmenix.project.domain.models.supabase.RoleDomain
import com.garmenix.project.domain.models.supabase.UserDomain
import com.garmenix.project.domain.models.supabase.displayName
import com.garmenix.project.domain.repositories.supabase.RoleRepository
import com.garmenix.project.domain.repositories.supabase.UserRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.ui.utils.BaseScreenModel
import com.garmenix.project.ui.utils.requireOnlineForSensitiveWrite

import kotlin.uuid.Uuid

import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Screen model for user screens. Each write goes to the local repositories first; a failed local
 * write is queued on RetryManager to run again.
 */
class UserScreenModel : BaseScreenModel<UserUiState, UserAction, UserEvent>() {

    private val userRepository: UserRepository = getKoin().get()
    private val roleRepository: RoleRepository = getKoin().get()
    private val userMutationUseCase: UserMutationUseCase = getKoin().get()
    private val retryManager: RetryManager = getKoin().get()
    private val networkMonitor: NetworkMonitor = getKoin().get()
    val isConnected: StateFlow<Boolean> = networkMonitor.isConnected()

    /**
     * Every call also clears error and successMessage, including the setLoading(false) that ends a
     * flow.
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

    internal fun handleError(message: String) {
        updateState {
            copy(
                isLoading = false,
                error = message,
                successMessage = null
            )
        }
        // The state is updated first; the event goes out in its own coroutine, so callers need not
        // suspend.
        screenModelScope.launch { emitEvent(UserEvent.ShowError(message)) }
    }

    internal fun registerOwnerMembership(businessId: String, owner: UserDomain) {
        screenModelScope.launch {
            // When offline, onOfflineOwnerRegistration runs instead and nothing is written.
            if (!requireOnlineForSensitiveWrite(
                    networkMonitor = networkMonitor,
                    actionLabel = "Creating owner membership",
                    onOfflineResult = { onOfflineOwnerRegistration() },
                )
            ) return@launch
            setLoading(true)
            // One timestamp, so createdAt equals updatedAt on the new role.
            val nowUtc = OraClock.now()
            val ownerRoleLocalResult = roleRepository.createRole(
                businessId,
                RoleDomain(
                    roleId = Uuid.random().toString(),
                    businessId = businessId,
                    predefinedRole = DomainPredefinedRole.OWNER,
                    privileges = DomainPredefinedRole.OWNER.defaultPrivileges,
                    createdAt = nowUtc,
                    updatedAt = nowUtc
                )
            )

            when (ownerRoleLocalResult) {
                is DataResult.Error -> {
                    handleError("Failed to create owner role:${ownerRoleLocalResult.message}")
                    return@launch
                }

                is DataResult.Success -> Unit
            }

            // The owner's businessId and roleId are replaced, tying the user to the role just
            // created.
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
                    // The retry runs the whole flow again with the original owner: online check,
                    // new role with a new random id, then the user.
                    retryManager.enqueue {
                        registerOwnerMembership(businessId, owner)
                    }
                    handleError(localResult.message)
                }
            }
        }
    }

    internal fun addUser(user: UserDomain) {
        screenModelScope.launch {
            setLoading(true)
            when (val localResult = userMutationUseCase.createLocal(user)) {
                is DataResult.Success -> {
                    fetchUsers(user.businessId)
                    updateState {
                        copy(
                            successMessage = "User '${user.displayName}' added successfully"
                        )
                    }
                    setLoading(false)
                    // Reads the connection state at this moment; if offline, the remote sync is
                    // skipped here.
                    if (networkMonitor.isConnected().value) {
                        userMutationUseCase.syncCreateToRemote(
                            user = user,
                            businessId = user.businessId,
                        )
                    }
                }

                is DataResult.Error -> {
                    // The retry runs addUser again from the start, including the local create.
                    retryManager.enqueue {
                        addUser(user)
                    }
                    handleError(localResult.message)
                }
            }
        }
    }
}
