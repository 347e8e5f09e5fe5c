/*
 * Carries out the three reporting calls by delegating to the nudge and authentication
 * repositories, the preference store and the token provider. Nudge sync and the heartbeat catch
 * and log any Exception. Token registration has no such catch, so its failures reach the caller.
 */
package com.garmenix.project.ui.screens.authentication

import com.garmenix.project.Logger
import com.garmenix.project.domain.push.FcmTokenProvider
import com.garmenix.project.domain.repositories.AuthenticationRepository
import com.garmenix.project.domain.repositories.NudgeRepository
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.ui.utils.ConfigUtils
import kotlinx.coroutines.flow.firstOrNull

class SignedInReporterImpl(
  private val authenticationRepository: AuthenticationRepository,
  private val preferenceRepository: PreferenceRepository,
  private val nudgeRepository: NudgeRepository,
  private val fcmTokenProvider: FcmTokenProvider,
): SignedInReporter {

  override suspend fun syncPendingNudges(userId: String) {
    try {
      nudgeRepository.syncPendingNudges(userId)
    } catch (error: Exception) {
      Logger.logError("AuthenticationScreenModel: nudge sync failed", error)
    }
  }

  override suspend fun reportAppOpened(userId: String) {
    try {
      // A missing, empty or non-numeric stored value becomes 0, which makes the throttle check
      // pass and the heartbeat go out.
      val lastSentMillis = preferenceRepository.readLastSeenHeartbeatSentAt()
        .firstOrNull()
        ?.toLongOrNull() ?: 0L
      val nowMillis = OraClock.now().toEpochMilliseconds()
      // For example, last sent at 1,000,000 and now 1,600,000 gives 600,000 ms, under 900,000, so
      // nothing is sent.
      if (nowMillis - lastSentMillis < LAST_SEEN_HEARTBEAT_THROTTLE_MS) return
      // The timestamp is saved only on Success, so an Error keeps the old value and the next call
      // tries again.
      when (val result = authenticationRepository.updateLastSeen(
        userId = userId,
        appVersion = ConfigUtils.appVersion,
        appPlatform = ConfigUtils.platform,
      )) {
        is DataResult.Success -> preferenceRepository.saveLastSeenHeartbeatSentAt(
          timestamp = nowMillis.toString(),
        )
        is DataResult.Error -> {}
      }
    } catch (error: Exception) {
      Logger.logError("AuthenticationScreenModel: heartbeat failed", error)
    }
  }

  override suspend fun registerFcmToken(userId: String) {
    // Returns without calling the repository when the provider yields null.
    val token = fcmTokenProvider.getToken() ?: return
    authenticationRepository.updateFcmToken(
      userId = userId,
      fcmToken = token,
    )
  }
}
