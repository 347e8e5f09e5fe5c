package com.garmenix.project.domain.models.authentication

/**
 * Defaults when nothing is stored are password login, single mode, lockout after 3 failures, a
 * 5-minute app lock and sessionTimeout left null.
 */
data class AuthSettingsDomain(
    val loginMethod: LoginMethod = LoginMethod.PASSWORD,
    val loginMode: LoginMode = LoginMode.SINGLE,
    val sessionTimeout: Int? = null,
    val maxFailedAttempts: Int = 3, // Max failed login attempts before lockout
    val passwordComplexity: PasswordComplexity = PasswordComplexity.MEDIUM,
    val autoLogoutEnabled: Boolean = false, // Auto-logout when session times out
    val requirePinOnAppOpen: Boolean = false, // Require PIN every time app opens
    val requirePinOnAppResume: Boolean = false, // Require PIN when app resumes from background
    val appLockTimeoutMinutes: Int = 5, // Lock app after X minutes of inactivity
    val twoFactorEnabled: Boolean = false,
    val biometricEnabled: Boolean = false,
)
