package com.garmenix.project.ui.screens.authentication

import com.garmenix.project.domain.models.authentication.AuthSettingsDomain

const val DEFAULT_AUTO_SIGN_OUT_MINUTES = 30

/**
 * Returns the auto sign-out timeout in minutes for a signed-in user, or null
 * when auto sign-out doesn't apply.
 */
fun autoSignOutMinutes(settings: AuthSettingsDomain, signedInUserId: String?): Int? {
  // A missing timeout turns off auto sign-out even when the flag is on.
  val timeout = settings.sessionTimeout ?: return null
  // A disabled flag, a zero or negative timeout, or a null or blank user id all return null.
  if (!settings.autoLogoutEnabled || timeout <= 0 || signedInUserId.isNullOrBlank()) return null
  // For example, enabled with timeout 15 and user "u1" returns 15.
  return timeout
}

/** True when the auto-sign-out settings differ between [previous] and [current]. */
fun autoSignOutChanged(previous: AuthSettingsDomain, current: AuthSettingsDomain): Boolean =
  previous.autoLogoutEnabled != current.autoLogoutEnabled ||
    previous.sessionTimeout != current.sessionTimeout

/** True when signing out should ask for confirmation; a null count fails closed. */
fun signOutNeedsConfirmation(pendingChangeCount: Int?): Boolean =
  pendingChangeCount == null || pendingChangeCount > 0
