/*
 * Declares the remote operations for device sessions: registering the current device, listing the
 * caller's or a business's devices, signing out one, the other, the current or a member's devices,
 * and watching for device changes.
 */
package com.garmenix.project.sources.remote.supabase.storage.devices

import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.models.DeviceSessionDto
import kotlinx.coroutines.flow.Flow

interface DeviceSessionNetworkDataSource {
    suspend fun registerDevice(
        deviceId: String?,
        deviceName: String?,
        platform: String?,
        appVersion: String?,
        businessId: String?,
        fcmToken: String?,
    ): NetworkResult<String>

    suspend fun fetchMyDevices(): NetworkResult<List<DeviceSessionDto>>
    suspend fun fetchBusinessDevices(businessId: String?): NetworkResult<List<DeviceSessionDto>>
    suspend fun signOutDevice(sessionId: String?): NetworkResult<Unit>
    suspend fun signOutOtherDevices(): NetworkResult<Int>
    suspend fun signOutCurrentDevice(): NetworkResult<Unit>
    /**
     * The flow carries no data; each Unit only signals that a device row changed.
     */
    fun observeDeviceChanges(userId: String, businessId: String?): Flow<Unit>
    suspend fun signOutMemberDevices(businessId: String?, userId: String?): NetworkResult<Int>
}
