package com.garmenix.project.ui.screens.authentication

/**
 * Tears down local session state: subscription session, local business data,
 * notifications, background sync context, and session preferences.
 */
interface SessionDataWiper {
    /**
     * With preserveLastKnownAuthUserId false the stored last-known user id is deleted.
     * keepLocalDatabase skips only the business data clear; every other teardown step still runs.
     */
    suspend fun wipe(
        preserveLastKnownAuthUserId: Boolean,
        reason: String?,
        keepLocalDatabase: Boolean = false,
    )

    /**
     * Prepares local storage for the incoming user. Returns `true` when a non-blank last
     * persisted user id differs from [incomingUserId], i.e. an account switch; local state
     * is then wiped.
     *
     * When unsynced sales remain on the device (or they cannot be counted), the local DB is
     * **kept**; the `lastKnownAuthUserId` is updated to [incomingUserId] in every case.
     */
    suspend fun prepareForSignIn(incomingUserId: String?): Boolean
}
