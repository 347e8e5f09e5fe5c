package com.garmenix.project.domain.repositories

import com.garmenix.project.domain.models.authentication.AuthenticateDomain
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.UserDomain
import com.garmenix.project.domain.utils.DataResult

/**
 * Auth state is ready only after awaitReady returns. Until then, isAuthenticated and
 * getCurrentUserId can report no session even when one is stored. Use hasSessionAwaitingRefresh to
 * tell "signed out" apart from "stored but not yet refreshed". Use storedSessionUserId when the
 * user id is needed before the session settles, because getCurrentUserId stays null until the
 * refresh completes. isAuthenticated is a point-in-time check, so re-check it rather than caching
 * the result. Every operation that talks to the backend reports failure through its returned
 * DataResult. signUp, inviteNewStaff and updatePassword take the password as plain text.
 * referralCode may be omitted when the signup came from no referral.
 */
interface AuthenticationRepository {
    /**
     * Whether a session is *currently* valid. This is a momentary check, not the
     * "do you have an account" answer — use [hasSessionAwaitingRefresh] for that.
     */
    fun isAuthenticated(): Boolean

    /** Get the current authenticated user's ID, or null if not authenticated */
    fun getCurrentUserId(): String?

    /**
     * True when a session is stored but hasn't settled yet — the
     * "a user may have an account, we just don't know the token validity yet" signal.
     */
    val hasSessionAwaitingRefresh: Boolean

    /**
     * Suspends until the auth state is ready, i.e. it is known whether a session exists.
     */
    suspend fun awaitReady()

    /**
     * User id parsed from the last-persisted (not-yet-refreshed) session — readable before
     * `awaitReady()`. Distinct from [getCurrentUserId], which only resolves once the session
     * has been refreshed. Null when nothing is persisted.
     */
    suspend fun storedSessionUserId(): String?

    /**
     * Signs in the user with the provided email and password.
     *
     * @param email User's email address.
     * @param password User's password.
     * @return DataResult containing AuthenticateDomain with token and userId, or an exception on failure.
     */
    suspend fun signIn(
        email: String,
        password: String,
    ): DataResult<AuthenticateDomain>

    /**
     * Registers a new business and user with the provided details.
     *
     * @param business Business data to sign up with.
     * @param password Password for the business.
     * @param referralCode The referral code this signup came from; null when the user arrived without one.
     * @return DataResult containing AuthenticateDomain with token and userId, or an exception on failure.
     */
    suspend fun signUp(
        business: BusinessDomain,
        password: String,
        referralCode: String? = null,
    ): DataResult<AuthenticateDomain>

    /**
     * Invites a new staff member to join the business.
     *
     * @param user User data for the staff member.
     * @param password Initial password for the staff member.
     * @return DataResult containing the invited UserDomain, or an exception on failure.
     */
    suspend fun inviteNewStaff(
        user: UserDomain,
        password: String,
    ): DataResult<UserDomain>

    /**
     * Signs out the current authenticated user.
     *
     * @return DataResult indicating success or failure of the sign-out operation.
     */
    suspend fun signOut(): DataResult<AuthenticateDomain>

    /**
     * Sends a reset password link to the specified email address.
     *
     * @param email Email address to send the reset link to.
     * @return DataResult indicating success or failure of the operation.
     */
    suspend fun sendResetPasswordLink(email: String): DataResult<Boolean>

    /**
     * Updates the password for the current authenticated user.
     *
     * @param newPassword New password to set for the user.
     * @return DataResult indicating success or failure of the update operation.
     */
    suspend fun updatePassword(newPassword: String): DataResult<Boolean>

    /**
     * Updates the FCM token for a user.
     *
     * @param userId ID of the user.
     * @param fcmToken New FCM token.
     * @return DataResult indicating success or failure of the update operation.
     */
    suspend fun updateFcmToken(
        userId: String,
        fcmToken: String,
    ): DataResult<Boolean>

    /**
     * Updates last-seen signals for a user.
     *
     * @param userId User row to update.
     * @param appVersion App version string.
     * @param appPlatform Platform identifier.
     * @return DataResult indicating success or failure of the update.
     */
    suspend fun updateLastSeen(
        userId: String,
        appVersion: String,
        appPlatform: String,
    ): DataResult<Boolean>
}
