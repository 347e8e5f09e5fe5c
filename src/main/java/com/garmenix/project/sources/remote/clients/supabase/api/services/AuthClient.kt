/*
 * Declares the authentication contract used by the remote layer. It offers quick synchronous
 * checks on the current user and session state. It also offers suspending calls for sign-up,
 * sign-in, password reset and update, staff invitation and sign-out, each reporting its outcome
 * through NetworkResult.
 */
package com.garmenix.project.sources.remote.clients.supabase.api.services

import com.garmenix.project.sources.remote.models.AuthResponse
import com.garmenix.project.sources.remote.models.InviteStaffRequest
import com.garmenix.project.sources.remote.models.InviteStaffResponse
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.models.ResetPasswordRequest
import com.garmenix.project.sources.remote.models.SignInRequest
import com.garmenix.project.sources.remote.models.SignUpRequest
import io.github.jan.supabase.auth.user.UserInfo

interface AuthClient {
    fun getCurrentUser(): UserInfo?

    suspend fun updatePassword(newPassword: String): NetworkResult<Boolean>
    suspend fun awaitReady()
    fun isAuthenticated(): Boolean
    val hasSessionAwaitingRefresh: Boolean
    /**
     * Returns the user id of the persisted session, or null when none is stored.
     */
    suspend fun storedSessionUserId(): String?
    suspend fun signUp(request: SignUpRequest): NetworkResult<Boolean>
    suspend fun signIn(request: SignInRequest): NetworkResult<AuthResponse>
    suspend fun inviteStaff(request: InviteStaffRequest): NetworkResult<InviteStaffResponse>
    suspend fun sendResetPasswordLink(request: ResetPasswordRequest): NetworkResult<Boolean>
    suspend fun signOut(): NetworkResult<Boolean>
}
