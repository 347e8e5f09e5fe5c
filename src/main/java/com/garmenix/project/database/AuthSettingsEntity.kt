/*
 * Carries a business's login, session, PIN and two-factor settings as one immutable record.
 */
package com.garmenix.project.database

/**
 * Switches are typed Long, not Boolean; timeout, attempt and complexity limits may be null.
 */
data class AuthSettingsEntity(
    val id: String,
    val businessId: String,
    val loginMethod: String,
    val loginMode: String,
    val sessionTimeout: Long?,
    val maxFailedAttempts: Long?,
    val passwordComplexity: String?,
    val autoLogoutEnabled: Long,
    val requirePinOnAppOpen: Long,
    val requirePinOnAppResume: Long,
    val appLockTimeoutMinutes: Long,
    val biometricEnabled: Long,
    val twoFactorEnabled: Long,
    val createdAt: String,
    val updatedAt: String
)
