/*
 * Implements AuthClient on top of the Supabase auth plugin, plus one Ktor client for calling an
 * edge function directly. Session queries read the plugin's in-memory state or its session
 * manager. Each mutating call runs inside safeApiCall and yields true, or a response model, once
 * the Supabase call returns without throwing. inviteStaff needs a signed-in session because its
 * bearer token comes from the current session. signOut clears the local session after the remote
 * sign-out.
 */
package com.garmenix.project.sources.remote.clients.supabase.api.services

import com.garmenix.project.Logger
import com.garmenix.project.sources.remote.models.AuthResponse
import com.garmenix.project.sources.remote.models.InviteStaffRequest
import com.garmenix.project.sources.remote.models.InviteStaffResponse
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.models.ResetPasswordRequest
import com.garmenix.project.sources.remote.models.SignInRequest
import com.garmenix.project.sources.remote.models.SignUpRequest
import com.garmenix.project.sources.remote.models.safeApiCall
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.deepLinkOrNull
import io.github.jan.supabase.auth.providers.builtin.Email
import io.github.jan.supabase.auth.status.SessionStatus
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import io.ktor.util.generateNonce
import kotlinx.serialization.json.Json

const val TAG = "AuthClientImpl"

class AuthClientImpl(
  private val supabase: SupabaseClient,
  private val supabaseUrl: String,
  private val supabaseAnonKey: String
) : AuthClient {
  /**
   * Separate HTTP client for edge functions. Unknown response keys and lenient JSON are tolerated
   * so extra fields do not break decoding, and encodeDefaults sends request fields even when they
   * hold default values.
   */
  private val functionsClient =
    HttpClient {
      install(ContentNegotiation) {
        json(
          Json {
            ignoreUnknownKeys = true
            isLenient = true
            encodeDefaults = true
          }
        )
      }
    }

  override fun getCurrentUser() = supabase.auth.currentUserOrNull()

  override fun isAuthenticated() = getCurrentUser() != null

  /**
   * True only while the plugin reports RefreshFailure; every other status, including not
   * authenticated, gives false.
   */
  override val hasSessionAwaitingRefresh: Boolean
    get() = supabase.auth.sessionStatus.value is SessionStatus.RefreshFailure

  /**
   * Reads the persisted session through the session manager rather than the in-memory one; null
   * when nothing is stored or it has no user.
   */
  override suspend fun storedSessionUserId(): String? =
    supabase.auth.sessionManager.loadSessionOrNull()?.user?.id

  override suspend fun awaitReady() {
    supabase.auth.awaitInitialization()
  }

  override suspend fun signUp(request: SignUpRequest): NetworkResult<Boolean> {
    return safeApiCall {
      supabase.auth.signUpWith(Email) {
        email = request.email
        password = request.password
      }
      true
    }
  }

  override suspend fun signIn(request: SignInRequest): NetworkResult<AuthResponse> {
    return safeApiCall {
      supabase.auth.signInWith(Email) {
        email = request.email
        password = request.password
      }
      // The user is read back after signInWith returns; if none is set, both response fields are
      // null.
      val user = supabase.auth.currentUserOrNull()
      AuthResponse(
        userId = user?.id,
        email = user?.email
      )
    }
  }

  override suspend fun sendResetPasswordLink(request: ResetPasswordRequest): NetworkResult<Boolean> {
    return safeApiCall {
      supabase.auth.resetPasswordForEmail(
        email = request.email,
        redirectUrl = supabase.auth.config.deepLinkOrNull
      )
      true
    }
  }

  override suspend fun updatePassword(newPassword: String): NetworkResult<Boolean> {
    return safeApiCall {
      supabase.auth.updateUser {
        password = newPassword
      }
      true
    }
  }

  // Calls the invite-staff edge function directly, authorized with the caller's access token.
  override suspend fun inviteStaff(request: InviteStaffRequest): NetworkResult<InviteStaffResponse> {
    return safeApiCall {
      // A missing email fails before any network call, and the throw is left to safeApiCall like
      // the other failures here.
      val email = request.email ?: throw IllegalArgumentException("Email required")
      val accessToken = supabase.auth.currentSessionOrNull()?.accessToken
        ?: throw IllegalStateException("Not signed in")

      val response = functionsClient.post("$supabaseUrl/functions/v1/invite-staff") {
        header("apikey", supabaseAnonKey)
        header(HttpHeaders.Authorization, "Bearer $accessToken")
        contentType(ContentType.Application.Json)
        setBody(
          InviteStaffFunctionRequest(
            email = email,
            password = request.password.ifEmpty { generateNonce() },
            businessId = request.businessId,
            roleId = request.roleId
          )
        )
      }

      val data = response.body<InviteStaffFunctionResponse>()
      // A reply claiming success without a userId also counts as failure; the function's own error
      // text is used when present.
      if (!data.success || data.userId == null) {
        throw IllegalStateException(data.error ?: "Failed to invite staff")
      }
      InviteStaffResponse(
        userId = data.userId,
        email = data.email ?: email,
        roleId = request.roleId,
        businessId = request.businessId
      )
    }
  }

  override suspend fun signOut(): NetworkResult<Boolean> {
    return safeApiCall {
      supabase.auth.signOut()
      // Runs only after the remote signOut returns, so a throwing remote call skips local
      // clearing.
      clearSession()
      true
    }
  }

  // Failures are logged and swallowed so that sign-out still reports success.
  private suspend fun clearSession() {
    try {
      supabase.auth.clearSession()
    } catch (e: Exception) {
      Logger.logError("AuthClientImpl: clearSession failed — stale local session may persist", e)
    }
  }
}
