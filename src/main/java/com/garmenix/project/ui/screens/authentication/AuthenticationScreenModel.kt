package com.garmenix.project.ui.screens.authentication

import com.garmenix.project.domain.models.authentication.PasswordValidationResult
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

/**
 * Starting result, with both the password and its confirmation reported as missing.
 */
internal val DefaultRegistrationPasswordValidation = PasswordValidationResult(
  "Password is required",
  "Please confirm your password",
)

/**
 * This is in milliseconds, so 3_000 is three seconds.
 */
private const val AUTH_READY_TIMEOUT_MS = 3_000L
/**
 * These are Duration values, unlike the raw millisecond Long above.
 */
internal val DEVICE_HEARTBEAT_INTERVAL = 2.minutes
internal val MARK_DEVICE_SIGNED_OUT_TIMEOUT = 3.seconds

private const val REMOTE_SIGN_OUT_TITLE = "Signed out"
private const val REMOTE_SIGN_OUT_MESSAGE = "This device was signed out from another device. Sign in again to continue."
