package com.garmenix.project.ui.screens.user

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.data.RetryManager
import com.garmenix.project.domain.models.supabase.UserDomain
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.domain.repositories.sqldelight.UserLocalRepository
import com.garmenix.project.ui.utils.BaseScreenModel
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

class UserScreenModel(
    private val userLocal: UserLocalRepository,
    private val preferenceRepository: PreferenceRepository,
    private val retryManager: RetryManager
) : BaseScreenModel<UserUiState, UserAction, UserEvent>() {

    fun switchUser(targetUser: UserDomain) {
        screenModelScope.launch {
            try {
                setLoading(true)
                clearError()

                // Business Logic: Validation
                if (targetUser.userStatus.name != "Active") {
                    handleError("Cannot switch to inactive user")
                    return@launch
                }

                // Avoid re-switching to the same user
                if (targetUser.userId == mutableState.value.currentActiveUser?.userId) {
                    toggleUserSwitchDialog(false)
                    setLoading(false)
                    return@launch
                }

                // EXECUTION: Switch state
                // Prefer the stored user when it belongs to the same business as targetUser
                val domainUser = userLocal.observeUser(targetUser.userId).firstOrNull()
                // The stored copy is used only when it belongs to the same business. A missing or
                // empty stored record falls back to the passed-in user.
                val resolvedUser = domainUser?.takeIf { it.businessId == targetUser.businessId } ?: targetUser

                // The role is derived from the resolved user, so the role in state always matches
                // the user that was stored.
                val role = resolveRole(resolvedUser.businessId, resolvedUser.roleId)

                updateState {
                    it.copy(
                        currentActiveUser = resolvedUser,
                        currentRole = role
                    )
                }

                // EXECUTION: Persist session
                preferenceRepository.deleteActiveOperatorId()
                preferenceRepository.saveActiveOperatorId(resolvedUser.userId)

                // Reset UI related states
                toggleUserSwitchDialog(false)
                toggleOperatorSelectionDialog(false)
                setLoading(false)

            } catch (e: Exception) {
                // A failure re-queues the whole switch with the same target, so the validation and
                // same-user checks run again on retry.
                retryManager.enqueue {
                    switchUser(targetUser)
                }
                handleError(e.message)
            }
        }
    }

    private fun resolveOperatorForBusiness(businessId: String, authUserId: String?) {
        screenModelScope.launch {
            try {
                val activeUsers = state.value.usersList.filter {
                    it.businessId == businessId && it.userStatus.name == "Active"
                }

                if (activeUsers.isNotEmpty()) {
                    // A single active user is picked without asking. With several, the signed-in
                    // user wins if present; otherwise the operator must choose.
                    if (activeUsers.size == 1) {
                        // switchUser launches its own coroutine and catches its own errors, so
                        // they never reach this catch.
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
                    // When there are no active users and authUserId is null, no operator id
                    // remains stored.
                    preferenceRepository.deleteActiveOperatorId()
                    // Fallback for empty business
                    authUserId?.let { preferenceRepository.saveActiveOperatorId(it) }
                }
            } catch (e: Exception) {
                handleError("Failed to resolve operator: ${e.message}")
            }
        }
    }

}
