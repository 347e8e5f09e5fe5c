/*
 * Implements the device-session operations over Supabase. Each request-response call goes to a
 * Postgres remote procedure through postgrest.rpc inside safeApiCall with the token interceptor,
 * and its outcome comes back as a NetworkResult. Procedures without inputs get an empty JSON
 * object, and the others get named p_ parameters. Change watching opens a realtime channel on the
 * user_devices table instead and turns each row event into a bare signal.
 */
package com.garmenix.project.sources.remote.supabase.storage.devices

import com.garmenix.project.Logger
import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptor
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.models.safeApiCall
import com.garmenix.project.sources.remote.supabase.models.DeviceSessionDto
import com.garmenix.project.sources.remote.supabase.realtime.businessRowChanges
import com.garmenix.project.sources.remote.supabase.realtime.freshChannel
import com.garmenix.project.sources.remote.supabase.realtime.rowChanges
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.realtime.realtime
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.merge
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Names of the remote procedures called below; each must match a function name in the database,
 * since rpc calls by name.
 */
private const val REGISTER_DEVICE = "register_device"
private const val LIST_MY_DEVICES = "list_my_devices"
private const val LIST_BUSINESS_DEVICES = "list_business_devices"
private const val SIGN_OUT_DEVICE = "sign_out_device"
private const val SIGN_OUT_OTHER_DEVICES = "sign_out_other_devices"
private const val SIGN_OUT_MEMBER_DEVICES = "sign_out_member_devices"
private const val SIGN_OUT_CURRENT_DEVICE = "sign_out_current_device"
private const val DEVICES_TABLE = "user_devices"

class DeviceSessionNetworkDataSourceImpl(
    private val supabase: SupabaseClient,
    private val tokenInterceptor: SupabaseTokenInterceptor
) : DeviceSessionNetworkDataSource {

    override suspend fun registerDevice(
        deviceId: String?,
        deviceName: String?,
        platform: String?,
        appVersion: String?,
        businessId: String?,
        fcmToken: String?
    ): NetworkResult<String> {
        // The procedure's result is decoded as one string, so it must return a scalar text value.
        return safeApiCall(tokenInterceptor) {
            supabase
                .postgrest
                .rpc(
                    REGISTER_DEVICE,
                    buildJsonObject {
                        // put adds every key even when its value is null, so the procedure
                        // receives all six p_ parameters on each call.
                        put("p_device_id", deviceId)
                        put("p_device_name", deviceName)
                        put("p_platform", platform)
                        put("p_app_version", appVersion)
                        put("p_business_id", businessId)
                        put("p_fcm_token", fcmToken)
                    }
                )
                .decodeAs<String>()
        }
    }

    override suspend fun fetchMyDevices(): NetworkResult<List<DeviceSessionDto>> {
        return safeApiCall(tokenInterceptor) {
            // No arguments are sent, so the server alone decides which devices come back.
            supabase
                .postgrest
                .rpc(LIST_MY_DEVICES, JsonObject(emptyMap()))
                .decodeList<DeviceSessionDto>()
        }
    }

    override suspend fun fetchBusinessDevices(
        businessId: String?
    ): NetworkResult<List<DeviceSessionDto>> {
        return safeApiCall(tokenInterceptor) {
            supabase
                .postgrest
                .rpc(
                    LIST_BUSINESS_DEVICES,
                    buildJsonObject { put("p_business_id", businessId) }
                )
                .decodeList<DeviceSessionDto>()
        }
    }

    override suspend fun signOutDevice(sessionId: String?): NetworkResult<Unit> {
        return safeApiCall(tokenInterceptor) {
            supabase
                .postgrest
                .rpc(
                    SIGN_OUT_DEVICE,
                    buildJsonObject { put("p_session_id", sessionId) }
                )
            // The response body is ignored; reaching Unit only means the rpc call did not throw.
            Unit
        }
    }

    override suspend fun signOutOtherDevices(): NetworkResult<Int> {
        return safeApiCall(tokenInterceptor) {
            supabase
                .postgrest
                .rpc(SIGN_OUT_OTHER_DEVICES, JsonObject(emptyMap()))
                .decodeAs<Int>()
        }
    }

    override suspend fun signOutCurrentDevice(): NetworkResult<Unit> {
        return safeApiCall(tokenInterceptor) {
            supabase
                .postgrest
                .rpc(SIGN_OUT_CURRENT_DEVICE, JsonObject(emptyMap()))
            Unit
        }
    }

    /**
     * Each emission is a bare signal that some device row changed, either for this user or, when
     * businessId is given, for the business. Collectors must re-fetch to see what changed.
     */
    override fun observeDeviceChanges(
        userId: String,
        businessId: String?
    ): Flow<Unit> = channelFlow {
        // Fresh channel per observation (freshChannel)
        val channel = supabase.freshChannel("user_devices_$userId")
        // rowChanges, subscribe and collect run inside the try so a failure in
        // any step still reaches the removeChannel in the finally block.
        try {
            val mine = channel.rowChanges(DEVICES_TABLE, column = "user_id", value = userId)
            // With a null businessId no team stream is built, and only the user's own rows are
            // watched.
            val team = businessId?.let { channel.businessRowChanges(DEVICES_TABLE, it) }
            // Both change streams are declared before this call because the channel sends its
            // change filters when it subscribes. blockUntilSubscribed delays collection until the
            // server confirms the subscription.
            channel.subscribe(blockUntilSubscribed = true)
            val stream = if (team == null) mine else merge(mine, team)
            // collect suspends until the collector cancels or the stream fails, so the finally
            // block runs whenever observation ends.
            stream.collect { send(Unit) }
        } finally {
            try {
                // NonCancellable lets removeChannel finish while the flow is being cancelled, so
                // the channel is not left open.
                withContext(NonCancellable) { supabase.realtime.removeChannel(channel) }
            } catch (e: Exception) {
                // A failed removal is logged and swallowed, so it does not replace the
                // cancellation or error that ended the flow.
                Logger.logError("DeviceSessionNetworkDataSource: remove channel failed: ${e.message}", e)
            }
        }
    }

    override suspend fun signOutMemberDevices(
        businessId: String?,
        userId: String?
    ): NetworkResult<Int> {
        return safeApiCall(tokenInterceptor) {
            supabase
                .postgrest
                .rpc(
                    SIGN_OUT_MEMBER_DEVICES,
                    buildJsonObject {
                        put("p_business_id", businessId)
                        put("p_user_id", userId)
                    }
                )
                .decodeAs<Int>()
        }
    }
}
