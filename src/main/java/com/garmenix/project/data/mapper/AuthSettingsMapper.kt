/*
 * Converts authentication settings between the stored row and the domain model. Enums are stored
 * by constant name, flags as 1 or 0, and whole numbers as Long. Reading turns these back into
 * enums, Booleans and Int, and writing does the reverse. On writing, the caller supplies the
 * business id, and a fresh id and timestamps are added.
 */
package com.garmenix.project.data.mapper

import com.garmenix.project.database.AuthSettingsEntity
import com.garmenix.project.domain.models.authentication.AuthSettingsDomain
import com.garmenix.project.domain.models.authentication.LoginMethod
import com.garmenix.project.domain.models.authentication.LoginMode
import com.garmenix.project.domain.models.authentication.PasswordComplexity
import com.garmenix.project.domain.time.OraClock
import kotlin.uuid.Uuid

/**
 * LoginMethod, LoginMode and PasswordComplexity use valueOf, so a stored string that is not an
 * exact constant name throws IllegalArgumentException. A flag is true only when it equals 1L, so
 * 0L, 2L or any other value reads as false. A null maxFailedAttempts becomes 3, while a null
 * sessionTimeout stays null.
 */
fun AuthSettingsEntity.toAuthSettingDomain(): AuthSettingsDomain = AuthSettingsDomain(
            loginMethod = LoginMethod.valueOf(loginMethod),
            loginMode = LoginMode.valueOf(loginMode),
            sessionTimeout = this.sessionTimeout?.toInt(),
            maxFailedAttempts = this.maxFailedAttempts?.toInt() ?: 3,
            passwordComplexity = PasswordComplexity.valueOf(this.passwordComplexity.toString()),
            autoLogoutEnabled = this.autoLogoutEnabled == 1L,
            requirePinOnAppOpen = this.requirePinOnAppOpen == 1L,
            requirePinOnAppResume = this.requirePinOnAppResume == 1L,
            appLockTimeoutMinutes = this.appLockTimeoutMinutes.toInt(),
            biometricEnabled = this.biometricEnabled == 1L,
            twoFactorEnabled = this.twoFactorEnabled == 1L
        )

        /**
         * Each call generates a new random Uuid as the id, so mapping the same settings twice
         * gives two rows with different ids. createdAt and updatedAt come from two separate
         * OraClock.now() calls, stored as epoch-millisecond strings, so they can differ by a
         * millisecond. As an example, biometricEnabled = true is stored as 1.
         */
        fun AuthSettingsDomain.toLocal(businessId: String): AuthSettingsEntity = AuthSettingsEntity(
            id = Uuid.random().toString(),
            loginMethod = loginMethod.name,
            loginMode = loginMode.name,
            sessionTimeout = sessionTimeout?.toLong(),
            maxFailedAttempts = maxFailedAttempts.toLong(),
            passwordComplexity = passwordComplexity.name,
            autoLogoutEnabled = if (autoLogoutEnabled) 1 else 0,
            businessId = businessId,
            createdAt = OraClock.now().toEpochMilliseconds().toString(),
            updatedAt = OraClock.now().toEpochMilliseconds().toString(),
            requirePinOnAppOpen = if (requirePinOnAppOpen) 1 else 0,
            requirePinOnAppResume = if (requirePinOnAppResume) 1 else 0,
            appLockTimeoutMinutes = appLockTimeoutMinutes.toLong(),
            biometricEnabled = if (biometricEnabled) 1 else 0,
            twoFactorEnabled = if (twoFactorEnabled) 1 else 0,
        )
