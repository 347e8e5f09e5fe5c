/*
 * Defines the closed set of intents the authentication screen can send, as one sealed interface
 * that extends UiAction. Data objects are payload-free signals, while data classes carry the
 * inputs a handler needs, such as credentials, form fields or a target flag value. Because the
 * hierarchy is sealed, a `when` over an AuthenticationAction can be exhaustive, so adding a
 * subtype makes every exhaustive `when` fail to compile until it handles the new case.
 */
package com.garmenix.project.ui.screens.authentication

import com.garmenix.project.domain.models.authentication.AuthSettingsDomain
import com.garmenix.project.domain.models.authentication.LoginMode
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.RoleDomain
import com.garmenix.project.domain.models.supabase.UserDomain
import com.garmenix.project.ui.utils.UiAction

/**
 * Kotlin requires every direct subtype of a sealed interface to sit in the same module and
 * package, which is what keeps this set closed.
 */
sealed interface AuthenticationAction : UiAction {
    // ─── App lock / app status ───────────────────────────────────────────
    data object RefreshAuthSettingsForCurrentBusiness : AuthenticationAction
    /**
     * These lifecycle and activity signals are singletons, so every dispatch of one of them is the
     * same instance and is equal to any other.
     */
    data object MarkAppUnlocked : AuthenticationAction
    data object RecordUserActivity : AuthenticationAction
    data object ReportAppForeground : AuthenticationAction
    data object ReportAppBackground : AuthenticationAction

    // ─── UI state ────────────────────────────────────────────────────────
    data object ClearErrorMessage : AuthenticationAction
    data object ClearSuccessMessages : AuthenticationAction
    /**
     * Each of these carries the desired value rather than relying on a flip, so the same action
     * both opens and closes its target.
     */
    data class ToggleHasChanges(val hasChanges: Boolean) : AuthenticationAction
    data class ToggleShowResetDialog(val state: Boolean) : AuthenticationAction
    data class ToggleShowUnsavedChangesDialog(val state: Boolean) : AuthenticationAction
    data class ToggleErrorDialog(val show: Boolean) : AuthenticationAction
    data class ShowError(val message: String) : AuthenticationAction

    // ─── Auth settings ───────────────────────────────────────────────────
    data class UpdateAuthSettingsState(
        val update: (AuthSettingsDomain) -> AuthSettingsDomain
    ) : AuthenticationAction
    data class UpdateLoginMode(val newMode: LoginMode) : AuthenticationAction
    data object SaveAuthSettings : AuthenticationAction
    data object ResetAuthSettingsToDefaults : AuthenticationAction

    // ─── Core auth ───────────────────────────────────────────────────────
    data class OnSignInClick(
        val email: String,
        val password: String
    ) : AuthenticationAction

    /**
     * referralCode defaults to null, so callers without a code can omit it.
     */
    data class OnSignUpClick(
        val business: BusinessDomain,
        val password: String,
        val referralCode: String? = null
    ) : AuthenticationAction

    data class CheckSignupReferralCode(val code: String) : AuthenticationAction
    data object ClearSignupReferralCheck : AuthenticationAction

    data class ValidateRegistrationPassword(
        val password: String,
        val confirmation: String
    ) : AuthenticationAction

    data class ValidateRegistrationFields(
        val firstName: String,
        val lastName: String,
        val email: String,
        val phone: String
    ) : AuthenticationAction

    /**
     * roleDomain is nullable but has no default, so each caller must pass it explicitly, even when
     * it is null.
     */
    data class RegisterNewUser(
        val newUser: UserDomain,
        val password: String,
        val roleDomain: RoleDomain?
    ) : AuthenticationAction

    data object ClearSession : AuthenticationAction
    data class SendPasswordReset(val email: String) : AuthenticationAction
    data object DismissPasswordResetConfirmation : AuthenticationAction
    data object OnPasswordRecoveryLinkOpened : AuthenticationAction
    data class CompletePasswordReset(val newPassword: String) : AuthenticationAction
    data object SignOut : AuthenticationAction
    data object SyncThenLogout : AuthenticationAction
    data object LogOutAnyway : AuthenticationAction
    data object DismissLogoutConfirmation : AuthenticationAction
    data object ConsumeEvent : AuthenticationAction
}
