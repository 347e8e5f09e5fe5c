package com.garmenix.project.ui.screens.user

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.domain.models.supabase.DomainPredefinedRole
import com.garmenix.project.domain.models.supabase.DomainPrivileges
import com.garmenix.project.domain.models.supabase.UserDomain
import com.garmenix.project.domain.usecases.FieldValidationUseCase
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.ui.utils.BaseScreenModel
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class UserScreenModel(
    private val userMutationUseCase: UserMutationUseCase,
    private val pinLockoutTracker: InventoryAdjustmentPinLockoutTracker,
    private val networkMonitor: NetworkMonitor,
    val validate: FieldValidationUseCase
) : BaseScreenModel<UserUiState, UserAction, UserEvent>(
    initialState = UserUiState()
) {
    val isConnected: StateFlow<Boolean> = networkMonitor.isConnected

    private fun setPin(pin: String) {
        screenModelScope.launch {

            // On success only setupPin changes; on error the state is left as is and the message
            // goes to handleError.
            when (val result = validate.setPin(pin)) {
                is DataResult.Success -> {
                    updateState {
                        copy(
                            setupPin = result.data
                        )
                    }
                }

                is DataResult.Error -> {
                    handleError(result.message)
                }
            }
        }
    }

    private fun createPinForUser(
        user: UserDomain,
        pin: String
    ) {
        screenModelScope.launch {
            // Saving is set before validation starts; a validation error or a failed local update
            // both end in Failed.
            updateState {
                copy(
                    pinSetupStatus = PinSetupStatus.Saving
                )
            }
            when (val result = validate.setPin(pin)) {
                is DataResult.Success -> {
                    // The validated value, not the raw input, becomes the user's stored PIN.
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
                            // Refreshes the user list from the local save, so the new PIN shows
                            // even when the remote push below is skipped.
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

    private fun targetUserSwitch(targetUser: UserDomain) {
        updateState {
            copy(
                targetUser = targetUser
            )
        }
    }

    private fun verifyPin(
        pin: String,
        targetUser: UserDomain? = null
    ): Boolean = validate.verifyPin(pin, targetUser?.pin.toString())

    private suspend fun loadInventoryAdjustmentPinFailures(targetUser: UserDomain?) {
        // All three lockout fields are copied from one tracker result so the count, lock time and
        // lock flag never disagree in the state.
        val lockoutState = pinLockoutTracker.loadFailure(targetUser)
        updateState {
            copy(
                currentPinFailedAttempts = lockoutState.failedAttempts,
                inventoryAdjustmentPinLockedAtMillis = lockoutState.lockedAtMillis,
                isInventoryAdjustmentPinLocked = lockoutState.isLocked
            )
        }
    }

    private suspend fun recordInventoryAdjustmentPinFailure(
        targetUser: UserDomain?,
        maxFailedAttempts: Int
    ) {
        // The tracker decides whether this failure reaches maxFailedAttempts and locks.
        val lockoutState = pinLockoutTracker.recordFailure(targetUser, maxFailedAttempts)
        updateState {
            copy(
                currentPinFailedAttempts = lockoutState.failedAttempts,
                inventoryAdjustmentPinLockedAtMillis = lockoutState.lockedAtMillis,
                isInventoryAdjustmentPinLocked = lockoutState.isLocked
            )
        }
    }

    private suspend fun clearInventoryAdjustmentPinFailures(targetUser: UserDomain?) {
        val lockoutState = pinLockoutTracker.clearFailure(targetUser)
        updateState {
            copy(
                currentPinFailedAttempts = lockoutState.failedAttempts,
                inventoryAdjustmentPinLockedAtMillis = lockoutState.lockedAtMillis,
                isInventoryAdjustmentPinLocked = lockoutState.isLocked
            )
        }
    }

    private fun updateProfileObserver(user: UserDomain) {
        updateState {
            copy(currentActiveUser = user)
        }
    }

    private fun toggleLogOutDialog(show: Boolean) {
        updateState {
            copy(isLogoutDialogVisible = show)
        }
    }

    private fun setSelectedUser(user: UserDomain) {
        updateState {
            copy(selectedUser = user)
        }
    }

    private fun updatePrivilegesForRole(role: DomainPredefinedRole) {
        // Replaces the whole privilege set with the role defaults, discarding any privileges
        // edited earlier.
        val defaultPrivileges = role.defaultPrivileges
        updateState {
            copy(privileges = defaultPrivileges)
        }
    }

    /**
     * Updates the privilege object within the UI state with the provided [privileges].
     */
    private fun updatePrivilegeState(privileges: DomainPrivileges) {
        // The given privileges replace the current ones outright rather than being merged.
        updateState {
            copy(privileges = privileges)
        }
    }
}
