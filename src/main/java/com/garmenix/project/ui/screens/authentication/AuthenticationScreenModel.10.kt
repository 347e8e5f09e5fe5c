package com.garmenix.project.ui.screens.authentication

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.Logger
import com.garmenix.project.data.RetryManager
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.RoleDomain
import com.garmenix.project.domain.models.supabase.UserDomain
import com.garmenix.project.domain.repositories.AuthenticationRepository
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.domain.repositories.supabase.ReferralRepository
import com.garmenix.project.domain.usecases.FieldValidationUseCase
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.ui.utils.BaseScreenModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

class AuthenticationScreenModel(
    private val authenticationRepository: AuthenticationRepository,
    private val preferenceRepository: PreferenceRepository,
    private val retryManager: RetryManager,
    private val referralRepository: ReferralRepository,
    private val validate: FieldValidationUseCase,
) : BaseScreenModel<AuthenticationUiState, AuthenticationAction, AuthenticationEvent>() {

    private fun checkSignupReferralCode(code: String) {
        // Blank codes skip the lookup and leave the current check state untouched.
        if (code.isBlank()) return
        screenModelScope.launch {
            // The previous result is cleared first so a stale check is not shown while the new
            // lookup runs.
            updateState { it.copy(referralCodeCheck = null, isCheckingReferralCode = true) }
            val check = referralRepository.checkCodeBeforeSignUp(code.trim())
            updateState { it.copy(isCheckingReferralCode = false, referralCodeCheck = check) }
        }
    }

    private fun onSignUpClick(
        business: BusinessDomain,
        password: String,
        referralCode: String?,
    ) {
        screenModelScope.launch {
            setLoading(true)
            try {
                // Validation runs only when a contact email is present.
                business.contactEmail?.let { validate.validateCredentials(it, password) }
                val signUpResult =
                    authenticationRepository.signUp(business, password, referralCode)
                // A Success whose payload has success = false still counts as a failed
                // registration.
                if (signUpResult is DataResult.Success && signUpResult.data.success) {
                    Logger.log(
                        "onSignUpClick: ${signUpResult.data.message}", "AuthScreenModel"
                    )
                    onSignInClick(business.contactEmail!!, password)
                } else {
                    handleError("Registration failed, please try again.")
                }
            } catch (e: CancellationException) {
                // Rethrown so coroutine cancellation is not reported as an error; this catch must
                // stay ahead of the generic Exception catch.
                throw e
            } catch (e: IllegalArgumentException) {
                handleError(
                    e.message ?: "Invalid Credentials"
                )
            } catch (e: Exception) {
                handleError(
                    e.message ?: "Error Signing Up"
                )
            } finally {
                // Runs on success, error and cancellation alike, so the loading flag never stays
                // set.
                setLoading(false)
            }
        }
    }

    private fun registerNewUser(
        newUser: UserDomain,
        password: String,
        roleDomain: RoleDomain?,
    ) {
        screenModelScope.launch {
            registerNewUserTask(newUser, roleDomain, this@AuthenticationScreenModel, password)
        }
    }

    /**
     * Saves the user id and the active operator id; on failure, queues a retry and reports an error.
     * @param activeOperatorId the operator whose data should be active on this device.
     *   Defaults to [userId].
     */
    internal suspend fun restoreSession(userId: String, activeOperatorId: String = userId) {
        try {
            // State takes the user id before anything is persisted, so it keeps that id even if a
            // save below fails.
            updateState { it.copy(storeUserId = userId) }
            preferenceRepository.saveUserId(userId)
            preferenceRepository.saveActiveOperatorId(activeOperatorId)
        } catch (e: Exception) {
            // The retry repeats the same ids; if it fails again, it queues another retry and
            // reports the error again.
            retryManager.enqueue { restoreSession(userId, activeOperatorId) }
            handleError("Failed to restore session")
        }
    }

    private fun clearSession() {
        logOutAnyway()
    }

    private fun sendPasswordReset(email: String) {
        screenModelScope.launch {
            setLoading(true)
            // Messages from an earlier attempt are cleared so they do not linger next to this
            // result.
            clearErrorMessage()
            clearSuccessMessages()
            try {
                when (val result = authenticationRepository.sendResetPasswordLink(email)) {
                    is DataResult.Success -> {
                        updateState {
                            it.copy(
                                isPasswordResetEmailSent = true,
                                event = AuthenticationEvent.NavigateToResetPassword,
                            )
                        }
                    }

                    is DataResult.Error -> {
                        handleError(
                            "Error sending password reset email: ${result.message}"
                        )
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                handleError(
                    "Error sending password reset email: ${e.message}"
                )
            } finally {
                setLoading(false)
            }
        }
    }
}
