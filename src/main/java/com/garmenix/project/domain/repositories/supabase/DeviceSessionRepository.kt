/*
 * Declares remote device session handling. A device registers itself and gets a status back, and
 * sessions are listed for the current user or for a business. Devices can be signed out singly,
 * all but the current one, only the current one, or all devices of a member.
 */
package com.garmenix.project.domain.repositories.supabase

import com.garmenix.project.domain.models.supabase.DeviceSessionDomain
import com.garmenix.project.domain.models.supabase.DeviceSessionStatus
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.flow.Flow

interface DeviceSessionRepository {
    /**
     * Returns DeviceSessionStatus directly instead of DataResult; businessId and fcmToken may be
     * null.
     */
    suspend fun registerDevice(
        deviceId: String,
        deviceName: String,
        platform: String,
        appVersion: String,
        businessId: String?,
        fcmToken: String?,
    ): DeviceSessionStatus

    suspend fun fetchMyDevices(): DataResult<List<DeviceSessionDomain>>
    suspend fun fetchBusinessDevices(businessId: String): DataResult<List<DeviceSessionDomain>>
    suspend fun signOutDevice(sessionId: String): DataResult<Unit>
    suspend fun signOutOtherDevices(): DataResult<Int>

    suspend fun signOutCurrentDevice(): DataResult<Unit>

    /** Emits whenever the device sessions of the user or business change. */
    fun observeDeviceChanges(userId: String, businessId: String?): Flow<Unit>

    /** Signs out the devices of a member of [businessId]. */
    suspend fun signOutMemberDevices(
        businessId: String,
        userId: String,
    ): DataResult<Int>
}
