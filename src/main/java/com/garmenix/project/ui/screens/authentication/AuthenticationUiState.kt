/*
 * Holds one immutable snapshot of the authentication screens' state; as a Kotlin data class it is
 * changed by building a new instance with copy rather than by mutation. Its defaults describe the
 * state before any work: isInitializing is true, every other flag is false, every message is null
 * and the unsynced-change count is zero. The fields cover signing in, editing auth settings with
 * reset and unsaved-changes dialogs, the sync-before-logout dialog, password reset, registration
 * field checks, the signup referral check and one pending event.
 */
package com.garmenix.project.ui.screens.authentication

import com.garmenix.project.domain.models.ReferralCodeCheck
import com.garmenix.project.domain.models.authentication.AuthSettingsDomain
import com.garmenix.project.domain.models.authentication.AuthenticateDomain
import com.garmenix.project.domain.models.authentication.PasswordValidationResult
import com.garmenix.project.domain.models.supabase.UserDomain
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.ui.utils.UiState

/**
 * registrationPasswordValidation starts as DefaultRegistrationPasswordValidation but can still be
 * set to null, so code that needs a non-null value calls the method below, which falls back to
 * that same default.
 */
data class AuthenticationUiState (
    val isLoading: Boolean = false,
    val error: String? = null,
    val navigateToDashboard: Boolean = false,
    val authData: DataResult<AuthenticateDomain>? = null,
    val isLoggedIn: Boolean = false,
    val currentUserId: String? = null,
    val currentUser: UserDomain? = null,
    val successMessage: String? = null,
    val navigateToAuth: Boolean = false,
    val showErrorDialog: Boolean = false,
    val errorTitle: String? = null,
    val authSettings: AuthSettingsDomain = AuthSettingsDomain(),
    val settingsSaved: Boolean = false,
    val hasChanges: Boolean = false,
    val showResetDialog: Boolean = false,
    val showUnsavedChangesDialog: Boolean = false,
    val showLogoutSyncDialog: Boolean = false,
    val logoutUnsyncedChangeCount: Int = 0,
    val logoutPendingCountUnknown: Boolean = false,
    val isSyncingBeforeLogout: Boolean = false,
    val logoutErrorMessage: String? = null,
    val isInitializing: Boolean = true,
    val isLoggingOut: Boolean = false,
    val errorMessage: String? = null,
    val navigateToResetPassword: Boolean = false,
    val passwordResetEmailSent: Boolean = false,
    val lastKnownPassword: String? = null,
    val registrationPasswordValidation: PasswordValidationResult? = DefaultRegistrationPasswordValidation,
    val registrationFirstNameValid: Boolean = false,
    val registrationLastNameValid: Boolean = false,
    val registrationEmailValid: Boolean = false,
    val registrationPhoneValid: Boolean = false,
    val signupReferralCheck: ReferralCodeCheck? = null,
    val isCheckingSignupReferral: Boolean = false,
    val event: AuthenticationEvent? = null
) : UiState {
    /** Returns the registration password validation, or the default one when it is null. */
    fun getRegistrationPasswordValidationOrDefault(): PasswordValidationResult =
        registrationPasswordValidation ?: DefaultRegistrationPasswordValidation
}
