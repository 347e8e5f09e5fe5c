package com.garmenix.project.ui.screens.authentication

import com.garmenix.project.Logger
import com.garmenix.project.domain.models.supabase.DeviceSessionStatus
import com.garmenix.project.domain.preference.InstallIdProvider
import com.garmenix.project.domain.push.FcmTokenProvider
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.domain.repositories.supabase.DeviceSessionRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.ui.utils.ConfigUtils
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.firstOrNull

class DeviceSessionReporterImpl(
    private val deviceSessionRepository: DeviceSessionRepository,
    private val preferenceRepository: PreferenceRepository,
    private val fcmTokenProvider: FcmTokenProvider,
    private val installIdProvider: InstallIdProvider,
) : DeviceSessionReporter {

    /**
     * Starting at 0 means the first report, and the first after reset(), is never throttled.
     */
    private var lastReportedAtMs: Long = 0L

    /**
     * One slot of buffer with DROP_OLDEST lets tryEmit always succeed without suspending, and a
     * slow collector sees only the latest sign-out.
     */
    private val signedOutEvents = MutableSharedFlow<Unit>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    override val signedOut: SharedFlow<Unit> = signedOutEvents.asSharedFlow()

    /** Set while the current session was signed out by this app, until a session reports ACTIVE again. */
    @Volatile
    private var signedOutHere = false
    @Volatile
    private var signedOutHereAtMs = 0L

    override suspend fun report(force: Boolean): DeviceSessionStatus {
        val nowMs = OraClock.now().toEpochMilliseconds()
        // A throttled call returns UNKNOWN and leaves the timestamp alone.
        if (!force && (nowMs - lastReportedAtMs) < DEVICE_REPORT_THROTTLE_MS) {
            return DeviceSessionStatus.UNKNOWN
        }

        val status = try {
            // A blank business id is sent as null.
            val businessId = preferenceRepository.readBusinessId().firstOrNull()
                ?.takeIf { it.isNotBlank() }
            // A failed token fetch still registers the device, with a null push token.
            val pushToken = runCatching { fcmTokenProvider.getToken() }.getOrNull()

            deviceSessionRepository.registerDevice(
                deviceId = installIdProvider.installId(),
                deviceName = ConfigUtils.deviceName,
                platform = ConfigUtils.platform,
                appVersion = ConfigUtils.appVersion,
                businessId = businessId,
                fcmToken = pushToken,
            )
        } catch (e: Exception) {
            Logger.logError("DeviceSessionReporter: report failed", e)
            DeviceSessionStatus.UNKNOWN
        }

        // Only a known status counts toward the throttle, so failed reports can be retried.
        if (status != DeviceSessionStatus.UNKNOWN) {
            lastReportedAtMs = nowMs
        }

        // A session this app signed out itself (markSignedOut) is not a sign-out from another device.
        // Only a report begun after that sign-out (a new session) clears the mark.
        if (status == DeviceSessionStatus.ACTIVE && nowMs > signedOutHereAtMs) signedOutHere = false
        if (status == DeviceSessionStatus.SIGNED_OUT && !signedOutHere) {
            signedOutEvents.tryEmit(Unit)
        }

        return status
    }

    override suspend fun watch(userId: String) {
        // Changes are watched for the active business; a blank id is sent as null.
        val businessId = preferenceRepository.readBusinessId().firstOrNull()?.takeIf { it.isNotBlank() }
        deviceSessionRepository.observeDeviceChanges(userId, businessId)
            .catch { e -> Logger.logError("DeviceSessionReporter: live updates stopped", e) }
            .collect {
                // Every device change bypasses the throttle.
                report(force = true)
            }
    }

    override suspend fun markSignedOut() {
        signedOutHereAtMs = OraClock.now().toEpochMilliseconds()
        signedOutHere = true
        // Failures are ignored, so this call never throws.
        runCatching { deviceSessionRepository.signOutCurrentDevice() }
    }

    override fun reset() {
        lastReportedAtMs = 0L
    }
}
