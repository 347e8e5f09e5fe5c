/*
 * Handles sign-in, sign-up, staff invitation, sign-out, and password and device-token updates over
 * an AuthClient, the Supabase client and two network data sources, turning each NetworkResult into
 * a DataResult with the same error message. Session state such as the current user id is read from
 * the AuthClient. Sign-in and sign-up call getCurrentUserId right after a successful auth call, so
 * they need the client to hold the new session by then. Sign-up and staff invitation write
 * business and users rows through Supabase directly, around the auth calls.
 */
package com.garmenix.project.data.repositories

import com.garmenix.project.Logger
import com.garmenix.project.data.mapper.toDto
import com.garmenix.project.domain.models.authentication.AuthenticateDomain
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.UserDomain
import com.garmenix.project.domain.repositories.AuthenticationRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.remote.clients.supabase.api.services.AuthClient
import com.garmenix.project.sources.remote.models.InviteStaffRequest
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.models.ResetPasswordRequest
import com.garmenix.project.sources.remote.models.SignInRequest
import com.garmenix.project.sources.remote.models.SignUpRequest
import com.garmenix.project.sources.remote.supabase.models.UserDto
import com.garmenix.project.sources.remote.supabase.storage.referral.ReferralNetworkDataSource
import com.garmenix.project.sources.remote.supabase.storage.user.UserNetworkDataSource
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.rpc
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

private const val TAG = "AuthenticationRepositoryImpl"

class AuthenticationRepositoryImpl(
    private val client: AuthClient,
    private val supabase: SupabaseClient,
    private val userDb: UserNetworkDataSource,
    private val referralDataSource: ReferralNetworkDataSource,
) : AuthenticationRepository {
    override fun isAuthenticated(): Boolean {
        return client.isAuthenticated()
    }

    override fun getCurrentUserId(): String? {
        return client.getCurrentUser()?.id
    }

    /**
     * Read from the client on each access rather than stored, so it reflects the client's current
     * state.
     */
    override val hasSessionAwaitingRefresh: Boolean
        get() = client.hasSessionAwaitingRefresh

    override suspend fun storedSessionUserId(): String? = client.storedSessionUserId()

    override suspend fun awaitReady() = client.awaitReady()

    /**
     * The result depends only on the auth call. The last_login write afterwards can fail without
     * changing it, and it is skipped when no user id is available.
     */
    override suspend fun signIn(email: String, password: String): DataResult<AuthenticateDomain> {
        return when (val result = client.signIn(SignInRequest(email, password))) {
            is NetworkResult.Success -> {
                val uid = getCurrentUserId()
                if (uid != null) {
                    runCatching {
                        // Best-effort: stamp last_login on every successful
                        // sign-in. A failed update doesn't block the sign-in.
                        val now = OraClock.now()
                        // The timestamp is stored as the string form of OraClock.now(), on the row
                        // whose user_id matches.
                        supabase.from("users").update(mapOf("last_login" to now.toString())) {
                            filter { eq("user_id", uid) }
                        }
                    }
                }
                DataResult.Success(AuthenticateDomain(true, "Welcome back"))
            }
            is NetworkResult.Error -> DataResult.Error(result.message)
        }
    }

    @OptIn(ExperimentalUuidApi::class)
    override suspend fun signUp(
        business: BusinessDomain,
        password: String,
        referralCode: String?,
    ): DataResult<AuthenticateDomain> {
        // A business without a contact email is rejected before any network call, because the
        // email is the sign-up credential.
        val email = business.contactEmail ?: return DataResult.Error("Email is required")

        // Only this auth call is guarded against exceptions; a thrown error becomes a "Network
        // error" result carrying its message.
        val response = try {
            client.signUp(SignUpRequest(email, password))
        } catch (e: Exception) {
            return DataResult.Error("Network error: ${e.message}")
        }
        return when (response) {
            is NetworkResult.Success -> {
                // This needs the client to hold the new user's session once signUp succeeds; if it
                // doesn't, the auth account exists but no business is created.
                val uid = getCurrentUserId() ?: return DataResult.Error("User ID not found")

                // Create the business, roles and owner row in one RPC call.
                val businessId = Uuid.random().toString()
                val signupComplete = try {
                    // The inventory id is REG followed by the first eight characters of a fresh
                    // UUID in upper case; for example, a UUID starting 1a2b3c4d gives REG1A2B3C4D.
                    // Blank first or last names are sent as null, while the other optional text
                    // fields are only trimmed.
                    val signupResponse = supabase.postgrest.rpc(
                        "signup_user",
                        mapOf(
                            "p_user_id" to uid,
                            "p_business_id" to businessId,
                            "p_role_id" to Uuid.random().toString(),
                            "p_email" to email,
                            "p_inventory_id" to "REG${Uuid.random().toString().take(8).uppercase()}",
                            "p_business_name" to business.name.trim(),
                            "p_business_type" to business.businessType.name,
                            "p_address_street" to business.addressStreet?.trim(),
                            "p_address_city" to business.addressCity?.trim(),
                            "p_address_country" to business.addressCountry?.trim(),
                            "p_contact_phone" to business.contactPhone,
                            "p_first_name" to business.contactFirstName?.trim()?.takeIf { it.isNotBlank() },
                            "p_last_name" to business.contactLastName?.trim()?.takeIf { it.isNotBlank() },
                        ),
                    )
                    // Only an explicit `success=false` in the payload counts
                    // as a failure; a missing flag counts as success.
                    signupResponse
                        .decodeAs<JsonObject>()["success"]
                        ?.jsonPrimitive
                        ?.booleanOrNull
                        ?: true
                } catch (e: Exception) {
                    // Any exception from the RPC, or from decoding its reply as a JSON object,
                    // counts as an incomplete sign-up instead of being rethrown.
                    Logger.logError("signUp: signup_user failed — ${e.message}", e)
                    false
                }

                // Apply a signup-time referral code only once the business
                // rows exist. A code that can't be applied is non-fatal.
                var referralNote: String? = null
                // A null or blank code skips the referral step; a code that is present is trimmed
                // before use.
                if (signupComplete && !referralCode.isNullOrBlank()) {
                    when (val applied = referralDataSource.applyCode(businessId, referralCode.trim())) {
                        is NetworkResult.Success -> {
                            val days = applied.data.trialDays
                            // With trialDays = 14, the final message is the welcome text followed
                            // by "Your 14-day free trial has started."
                            referralNote = "Your $days-day free trial has started."
                        }
                        is NetworkResult.Error -> {
                            Logger.logError(
                                "signUp: referral code not applied for business=$businessId — ${applied.message}",
                            )
                            referralNote =
                                "Your referral code couldn't be applied, so your trial is the standard length."
                        }
                    }
                }

                // Sign out after registration so the new account isn't treated as logged in.
                client.signOut()
                // The sign-out above runs in both cases, so even a failed setup leaves no one
                // signed in; its own result is ignored.
                if (!signupComplete) {
                    // The auth account exists but the business setup didn't complete.
                    return DataResult.Error(
                        "We couldn't finish setting up your business. Please contact Ora support with this email address.",
                    )
                }
                // listOfNotNull drops the note when no referral code was given, leaving only the
                // welcome text.
                DataResult.Success(AuthenticateDomain(true, listOfNotNull("Welcome To Ora!", referralNote).joinToString(" ")))
            }
            is NetworkResult.Error -> DataResult.Error(response.message)
        }
    }

    /**
     * Creates the auth account first and writes the users row second, so a failed auth call writes
     * nothing. The auth account stays in place even if both row writes below fail.
     */
    override suspend fun inviteNewStaff(user: UserDomain, password: String): DataResult<UserDomain> {
        val userDto: UserDto = user.toDto()
        Logger.log("inviteNewStaff: calling inviteStaff — email=${userDto.email}, businessId=${userDto.businessId}, roleId=${userDto.roleId}", "AuthRepoImpl")
        val authUserId = when (val result = client.inviteStaff(InviteStaffRequest(userDto.email, password, userDto.businessId, userDto.roleId))) {
            is NetworkResult.Success -> { result.data.userId }
            is NetworkResult.Error -> {
                Logger.logError("inviteNewStaff: inviteStaff failed — ${result.message}")
                return DataResult.Error(result.message)
            }
        }
        Logger.log("inviteNewStaff: auth user created — authUserId=$authUserId, inserting users row", "AuthRepoImpl")
        // The users row is keyed by the id the auth service returned, replacing whatever user id came
        // from the domain model.
        val correctedUserDto = userDto.copy(userId = authUserId)

        // Insert the users row directly; on failure fall back to userDb.createUser.
        return try {
            // The insert sends a one-element list built from the corrected DTO.
            supabase.from("users").insert(listOf(correctedUserDto))
            Logger.log("inviteNewStaff: users row inserted successfully", "AuthRepoImpl")
            // The caller gets back its own model with the user id set to the new auth user id.
            DataResult.Success(user.copy(userId = authUserId))
        } catch (e: Exception) {
            Logger.logError("inviteNewStaff: direct insert failed (${e.message}), falling back to userDb.createUser", e)
            // The fallback DTO copies the corrected DTO field by field, keeping the auth user id,
            // and is written through userDb with the same business id.
            val legacyDto = UserDto(
                userId = authUserId,
                businessId = correctedUserDto.businessId,
                firstName = correctedUserDto.firstName,
                lastName = correctedUserDto.lastName,
                email = correctedUserDto.email,
                phone = correctedUserDto.phone,
                roleId = correctedUserDto.roleId,
                pin = correctedUserDto.pin,
                profilePicture = correctedUserDto.profilePicture,
                isApproved = correctedUserDto.isApproved,
                userStatus = correctedUserDto.userStatus,
                createdAt = correctedUserDto.createdAt,
                lastLogin = correctedUserDto.lastLogin,
            )
            when (val fallback = userDb.createUser(legacyDto, correctedUserDto.businessId)) {
                is NetworkResult.Success -> {
                    Logger.log("inviteNewStaff: fallback userDb.createUser completed", "AuthRepoImpl")
                    // Both the direct and fallback paths return the same value, so callers cannot
                    // tell which path wrote the row.
                    DataResult.Success(user.copy(userId = authUserId))
                }
                is NetworkResult.Error -> {
                    Logger.logError("inviteNewStaff: fallback userDb.createUser failed — ${fallback.message}")
                    DataResult.Error(fallback.message)
                }
            }
        }
    }

    /**
     * The Boolean reported by the client becomes the first field of AuthenticateDomain; the
     * message is fixed.
     */
    override suspend fun signOut(): DataResult<AuthenticateDomain> {
        return when (val result = client.signOut()) {
            is NetworkResult.Success -> { DataResult.Success(AuthenticateDomain(result.data, "Successfully Signed Out")) }
            is NetworkResult.Error -> DataResult.Error(result.message)
        }
    }

    override suspend fun sendResetPasswordLink(
        email: String,
    ): DataResult<Boolean> {
        // The success payload is discarded; callers only see true or the error message.
        return when (val result = client.sendResetPasswordLink(ResetPasswordRequest(email))) {
            is NetworkResult.Success -> DataResult.Success(true)
            is NetworkResult.Error -> DataResult.Error(result.message)
        }
    }

    override suspend fun updatePassword(
        newPassword: String,
    ): DataResult<Boolean> {
        return when (val result = client.updatePassword(newPassword)) {
            is NetworkResult.Success -> DataResult.Success(true)
            is NetworkResult.Error -> DataResult.Error(result.message)
        }
    }

    /**
     * Delegates to the users data source; any success collapses to true.
     */
    override suspend fun updateFcmToken(
        userId: String,
        fcmToken: String,
    ): DataResult<Boolean> {
        return when (val result = userDb.updateFcmToken(userId, fcmToken)) {
            is NetworkResult.Success -> DataResult.Success(true)
            is NetworkResult.Error -> DataResult.Error(result.message)
        }
    }

    override suspend fun updateLastSeen(
        userId: String,
        appVersion: String,
        appPlatform: String,
    ): DataResult<Boolean> {
        // The version and platform strings are passed through unchanged, and success collapses to
        // true.
        return when (val result = userDb.updateLastSeen(userId, appVersion, appPlatform)) {
            is NetworkResult.Success -> DataResult.Success(true)
            is NetworkResult.Error -> DataResult.Error(result.message)
        }
    }
}
