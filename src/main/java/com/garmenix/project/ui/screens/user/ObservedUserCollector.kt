/*
 * Turns each observed user emission into screen state. A null or non-hydrated user is fetched
 * again from remote, and a hydrated user is synced from remote only while the network is
 * connected. If no user comes back, the earlier active user and role are kept. A resolved user
 * replaces the active user, its row in the users list and the saved active operator id. Loading
 * ends on both paths.
 */
package com.garmenix.project.ui.screens.user

import com.garmenix.project.domain.models.supabase.UserDomain

import kotlinx.coroutines.flow.FlowCollector

internal class ObservedUserCollector(
    private val owner: UserScreenModel,
    private val uid: String,
    private val businessId: String,
) : FlowCollector<UserDomain?> {
    override suspend fun emit(value: UserDomain?) {
        // For example, a null emission always goes remote, and a hydrated user seen while offline
        // is used as it is. A null sync result falls back to the emitted value.
        val hydratedUser = when {
            value == null -> owner.userIdentityHydrator.refreshUserFromRemote(uid, businessId)
            owner.userIdentityHydrator.isHydratedUser(value) -> {
                if (owner.networkMonitor.isConnected.value) {
                    owner.userIdentityHydrator.syncObservedUserFromRemoteIfNeeded(value, uid, businessId)
                        ?: value
                } else {
                    value
                }
            }

            else -> owner.userIdentityHydrator.refreshUserFromRemote(uid, businessId)
        }

        // With no usable user, keep the active user and role already in state. Otherwise use those
        // read just before the update, and fall back to the owner as the active user.
        if (hydratedUser == null) {
            // This snapshot is taken before updateState and is used only when the state seen
            // inside the update lacks an active user or role.
            val existingState = owner.mutableState.value
            owner.updateState { state ->
                state.copy(
                    currentActiveUser = state.currentActiveUser
                        ?: existingState.currentActiveUser
                        ?: existingState.currentOwner,
                    userRole = state.userRole ?: existingState.userRole,
                )
            }
            owner.setLoading(false)
            return
        }

        val currentState = owner.mutableState.value
        // An unresolved role keeps the previous role only when it is this user's role of this
        // business.
        val resolvedRole = owner.resolveRole(
            businessId = hydratedUser.businessId,
            roleId = hydratedUser.roleId
        ) ?: currentState.userRole?.takeIf {
            it.roleId == hydratedUser.roleId && it.businessId == hydratedUser.businessId
        }

        // The users list's row for this user (a store switch may have listed the seeded user,
        // with no name yet) takes the resolved one.
        owner.updateState { state ->
            state.copy(
                currentActiveUser = hydratedUser,
                userRole = resolvedRole,
                usersList = state.usersList.map {
                    // Only the row that matches both uid and the user's businessId is replaced.
                    // All other rows stay as they were.
                    if (it.userId == uid && it.businessId == hydratedUser.businessId) hydratedUser else it
                },
            )
        }

        // Reached only with a resolved user, because the null path above returns first.
        owner.preferenceRepository.saveActiveOperatorId(hydratedUser.userId)

        owner.setLoading(false)
    }
}
