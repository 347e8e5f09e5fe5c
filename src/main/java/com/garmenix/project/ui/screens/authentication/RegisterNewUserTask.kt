/*
 * Registers a new staff user by checking that the device is online, optionally rejecting a role
 * that conflicts with the business type, creating the role, and then inviting the user with that
 * role's id and the given password. All state and repositories are read from
 * AuthenticationScreenModel, and loading, error and success state are written back to it. The
 * signed-in account and active operator are read before any remote call. That pair is passed to
 * restoreSession after the invite, whether it succeeds or fails, and after an unexpected
 * exception.
 */
package com.garmenix.project.ui.screens.authentication

import com.garmenix.project.Logger
import com.garmenix.project.domain.models.supabase.RoleDomain
import com.garmenix.project.domain.models.supabase.UserDomain
import com.garmenix.project.domain.models.supabase.displayName
import com.garmenix.project.domain.models.supabase.kitchenRestrictionError
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.ui.utils.requireOnlineForSensitiveWrite
import kotlinx.coroutines.flow.firstOrNull

internal class RegisterNewUserTask(
    private val newUser: UserDomain,
    private val roleDomain: RoleDomain?,
    private val model: AuthenticationScreenModel,
    private val password: String
) {
    suspend fun run() {
        Logger.log(
            "registerNewUser: start — businessId=${newUser.businessId}, name='${newUser.displayName}', email=${newUser.email}, role=${roleDomain?.roleName}",
            "AuthScreenModel"
        )

        // When offline, OfflineCheckCallback sends the message to handleError and the method
        // returns before loading is switched on, so there is nothing to reset.
        if (!requireOnlineForSensitiveWrite(
                model.networkMonitor,
                "Creating users",
                OfflineCheckCallback(model)
            )
        ) {
            Logger.log("registerNewUser: blocked — device reported offline", "AuthScreenModel")
            return
        }

        model.clearErrorMessage()
        model.setLoading(true)

        // A blank stored operator id counts as absent, so the auth user id becomes the operator.
        // For example, a stored "" with auth id "u1" later gives restoreSession("u1", "u1").
        val currentActiveUserId =
            model.preferenceRepository.readActiveOperatorId().firstOrNull()?.takeIf { it.isNotBlank() }
        // Falls back to the screen state's user id when the repository reports none. If both are
        // null, no session restore is attempted anywhere below.
        val currentAuthUserId = model.authenticationRepository.getCurrentUserId() ?: model.state.value.currentUserId

        try {
            // The kitchen check applies only when the business and its type are found locally. A
            // missing business or a lookup error lets registration continue to role creation.
            if (roleDomain != null) {
                val businessResult = model.businessLocalRepository.getBusinessById(newUser.businessId)
                when (businessResult) {
                    is DataResult.Success -> {
                        val business = businessResult.data
                        val bizType = business?.businessType
                        if (business != null && bizType != null) {
                            val kitchenError = kitchenRestrictionError(roleDomain, bizType)
                            if (kitchenError != null) {
                                model.handleError(kitchenError)
                                // Returning here still runs the finally block, so loading is
                                // cleared.
                                return
                            }
                        }
                    }
                    is DataResult.Error -> {
                        Logger.log("registerNewUser: local business lookup failed, falling back to repository validation — ${businessResult.message}", "AuthScreenModel")
                    }
                }
            }

            // A null roleDomain yields a null result, which is handled with the error branch, so
            // no invite is sent without a created role.
            val roleResult: DataResult<RoleDomain>? = roleDomain?.let { role ->
                model.roleRepository.createRole(newUser.businessId, role)
            }

            when (roleResult) {
                is DataResult.Success -> {
                    val createdRole = roleResult.data
                    Logger.log("registerNewUser: role created — roleId=${createdRole.roleId}", "AuthScreenModel")
                    // The user is invited with the roleId of the newly created role, not whatever
                    // roleId newUser carried.
                    val userWithRole = newUser.copy(roleId = createdRole.roleId)

                    Logger.log("registerNewUser: calling inviteNewStaff — userId=${userWithRole.userId}, email=${userWithRole.email}", "AuthScreenModel")
                    when (val registrationResult = model.authenticationRepository.inviteNewStaff(userWithRole, password)) {
                        is DataResult.Success -> {
                            Logger.log("registerNewUser: inviteNewStaff success", "AuthScreenModel")
                            if (currentAuthUserId != null) {
                                val operatorId = currentActiveUserId ?: currentAuthUserId
                                model.restoreSession(currentAuthUserId, operatorId)
                            }
                            model.updateState { it.copy(successMessage = "New user successfully added!") }
                        }
                        is DataResult.Error -> {
                            Logger.logError("registerNewUser: inviteNewStaff failed — ${registrationResult.message}", null)
                            if (currentAuthUserId != null) {
                                val operatorId = currentActiveUserId ?: currentAuthUserId
                                model.restoreSession(currentAuthUserId, operatorId)
                            }
                            model.handleError("Failed to register user: ${registrationResult.message}")
                        }
                    }
                }
                is DataResult.Error, null -> {
                    // A null result has no message, so a fixed text is reported instead. The
                    // session is not restored on this path.
                    val errMsg = (roleResult as? DataResult.Error)?.message ?: "roleDomain was null"
                    Logger.logError("registerNewUser: role creation failed — $errMsg", null)
                    model.handleError("Failed to create role: $errMsg")
                }
            }
        } catch (e: Exception) {
            Logger.logError("registerNewUser: unexpected exception — ${e.message}", e)
            if (currentAuthUserId != null) {
                val operatorId = currentActiveUserId ?: currentAuthUserId
                model.restoreSession(currentAuthUserId, operatorId)
            }
            model.handleError("Unexpected error: ${e.message}")
        } finally {
            // Runs on every exit after loading was turned on, including the early
            // kitchen-restriction return and caught exceptions.
            model.setLoading(false)
        }
    }
}
