/*
 * Wraps a remote device-session data source and turns its NetworkResult responses into values for
 * the domain layer. List fetches map each DTO to a domain model. Sign-out calls pass their payload
 * through unchanged. Registration collapses to a status enum. On the fetch and sign-out paths,
 * error text goes through friendlyMessage, which uses the shared rejection table, so raw server
 * text is replaced by user-facing messages.
 */
package com.garmenix.project.data.repositories.remote

import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.domain.models.supabase.DeviceSessionDomain
import com.garmenix.project.domain.models.supabase.DeviceSessionStatus
import com.garmenix.project.domain.repositories.supabase.DeviceSessionRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.isConnectivityError
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.models.DeviceSessionDto
import com.garmenix.project.sources.remote.supabase.storage.devices.DeviceSessionNetworkDataSource
import kotlinx.coroutines.flow.Flow

class DeviceSessionRepositoryImpl(
    private val remote: DeviceSessionNetworkDataSource,
) : DeviceSessionRepository {

    /**
     * A success whose payload is exactly "SIGNED_OUT" gives SIGNED_OUT, and any other success
     * payload counts as ACTIVE. An error gives UNKNOWN and drops its message, so this path never
     * uses friendlyMessage.
     */
    override suspend fun registerDevice(
        deviceId        : String,
        deviceName      : String,
        platform        : String,
        appVersion      : String,
        businessId      : String?,
        fcmToken        : String?,
    ): DeviceSessionStatus = when (val r = remote.registerDevice(
        deviceId, deviceName, platform, appVersion, businessId, fcmToken
    )) {
        is NetworkResult.Success -> if (r.data == "SIGNED_OUT") DeviceSessionStatus.SIGNED_OUT else DeviceSessionStatus.ACTIVE
        is NetworkResult.Error -> DeviceSessionStatus.UNKNOWN
    }

    /**
     * On success, each DTO is mapped in order, and an empty list stays empty. On error, the
     * message is translated.
     */
    override suspend fun fetchMyDevices(): DataResult<List<DeviceSessionDomain>> =
        remote.fetchMyDevices().toDevices()

    override suspend fun fetchBusinessDevices(businessId: String): DataResult<List<DeviceSessionDomain>> =
        remote.fetchBusinessDevices(businessId).toDevices()

    override suspend fun signOutDevice(sessionId: String): DataResult<Unit> =
        remote.signOutDevice(sessionId).toDataResult()

    /**
     * The Int payload from the source is returned as is, and only the error branch is reworded.
     */
    override suspend fun signOutOtherDevices(): DataResult<Int> =
        remote.signOutOtherDevices().toDataResult()

    override suspend fun signOutCurrentDevice(): DataResult<Unit> =
        remote.signOutCurrentDevice().toDataResult()

    /**
     * The flow is returned straight from the source, with no mapping or message translation.
     */
    override fun observeDeviceChanges(userId: String, businessId: String?): Flow<Unit> =
        remote.observeDeviceChanges(userId, businessId)

    override suspend fun signOutMemberDevices(businessId: String, userId: String): DataResult<Int> =
        remote.signOutMemberDevices(businessId, userId).toDataResult()

    // ── mapping ──────────────────────────────────────────────────────────────────

    private fun NetworkResult<List<DeviceSessionDto>>.toDevices(): DataResult<List<DeviceSessionDomain>> =
        when (this) {
            is NetworkResult.Success -> DataResult.Success(data.map { it.toDomain() })
            is NetworkResult.Error -> DataResult.Error(friendlyMessage(message))
        }

    /**
     * This is the generic counterpart of toDevices for payloads that need no element mapping.
     */
    private fun <T> NetworkResult<T>.toDataResult(): DataResult<T> = when (this) {
        is NetworkResult.Success -> DataResult.Success(data)
        is NetworkResult.Error -> DataResult.Error(friendlyMessage(message))
    }

    /**
     * Translates a raw failure message into user-facing text. Only a genuine
     * connectivity failure is reported as offline; known server rejection codes
     * get their own message, and anything else falls back to a generic one.
     * Raw messages never reach the user.
     */
    private fun friendlyMessage(raw: String?): String = when {
        // The connectivity check runs first, so an offline error wins even if its text also
        // contains a rejection code. Otherwise the first table key found in raw picks the message:
        // "error: DEVICE_NOT_FOUND" becomes "That device is already signed out.", while a null raw
        // falls to the generic text.
        isConnectivityError(raw) -> "You're offline. Connect to the internet and try again."
        else -> DEVICE_SERVER_REJECTIONS.entries
            .firstOrNull { raw?.contains(it.key) == true }
            ?.value
            ?: "Something went wrong. Please try again."
    }
}
