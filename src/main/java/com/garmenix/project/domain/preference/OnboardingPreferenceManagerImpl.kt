/*
 * Keeps onboarding flags and timestamps in a key-value preference source, reading each by taking
 * the first value its flow emits, with a default when the key is absent. Intro, biometric and
 * timestamp keys are fixed names, while tour, tips and getting-started keys embed the screen and
 * user id in the name. resetAllTours relies on that naming to find one user's keys.
 */
package com.garmenix.project.domain.preference


import com.garmenix.project.sources.local.preference.PreferenceSource

import kotlinx.coroutines.flow.first

/**
 * Production [OnboardingPreferenceManager], backed by [PreferenceSource] (DataStore Preferences).
 *
 * - [hasSeenIntro], [hasAskedBiometricSetup], [firstUseAt] and [lastReviewPromptAt] are app-install scoped.
 * - [hasSeenTour]/[markTourSeen] are keyed per `(screen, userId)`.
 * - [hasSeenGettingStarted] and [areTipsEnabled] are keyed per userId.
 */
class OnboardingPreferenceManagerImpl(
  private val source: PreferenceSource,
) : OnboardingPreferenceManager {

  /**
   * first() takes the current stored value once instead of collecting the flow.
   */
  override suspend fun hasSeenIntro(): Boolean = source.get(HAS_SEEN_INTRO, false).first()

  override suspend fun markIntroSeen() = source.save(HAS_SEEN_INTRO, true)

  override suspend fun hasSeenTour(screen: String, userId: String): Boolean =
    source.get(tourKey(screen, userId), false).first()

  override suspend fun markTourSeen(screen: String, userId: String) =
    source.save(tourKey(screen, userId), true)

  override suspend fun resetTour(screen: String, userId: String) {
    source.delete(tourKey(screen, userId))
  }

  override suspend fun resetAllTours(userId: String) {
    source.clearMatching {
      // For userId "u1" this matches a key such as "tour_seen_home_u1", the shape tourKey builds.
      it.startsWith("tour_seen_") && it.endsWith("_$userId")
    }
    // Deleting rather than saving false makes areTipsEnabled fall back to its default of true.
    source.delete(tipsEnabledKey(userId))
  }

  /**
   * The default is true, so tips stay on until setTipsEnabled saves false.
   */
  override suspend fun areTipsEnabled(userId: String): Boolean =
    source.get(tipsEnabledKey(userId), true).first()

  override suspend fun setTipsEnabled(userId: String, enabled: Boolean) =
    source.save(tipsEnabledKey(userId), enabled)

  override suspend fun hasSeenGettingStarted(userId: String): Boolean =
    source.get(gettingStartedKey(userId), false).first()

  override suspend fun markGettingStartedSeen(userId: String) =
    source.save(gettingStartedKey(userId), true)

  override suspend fun hasAskedBiometricSetup(): Boolean =
    source.get(HAS_ASKED_BIOMETRIC_SETUP, false).first()

  override suspend fun markBiometricSetupAsked() =
    source.save(HAS_ASKED_BIOMETRIC_SETUP, true)

  // 0 means "never recorded".
  override suspend fun firstUseAt(): Long? =
    source.get(FIRST_USE_AT, 0L).first().takeIf { it > 0L }

  override suspend fun markFirstUse(epochMillis: Long) =
    source.save(FIRST_USE_AT, epochMillis)

  /**
   * takeIf keeps only positive values, so a stored 0 or negative number reads as null.
   */
  override suspend fun lastReviewPromptAt(): Long? =
    source.get(LAST_REVIEW_PROMPT_AT, 0L).first().takeIf { it > 0L }

  override suspend fun markReviewPrompted(epochMillis: Long) =
    source.save(LAST_REVIEW_PROMPT_AT, epochMillis)

  companion object {
    val HAS_SEEN_INTRO = PreferencesKeys.booleanKey("has_seen_intro")
    val HAS_ASKED_BIOMETRIC_SETUP = PreferencesKeys.booleanKey("has_asked_biometric_setup")
    val FIRST_USE_AT = PreferencesKeys.longKey("first_use_at")
    val LAST_REVIEW_PROMPT_AT = PreferencesKeys.longKey("last_review_prompt_at")

    // screen "home" and userId "u1" give "tour_seen_home_u1"; resetAllTours depends on this prefix
    // and suffix.
    fun tourKey(screen: String, userId: String) =
      PreferencesKeys.booleanKey("tour_seen_${screen}_$userId")

    fun gettingStartedKey(userId: String) =
      PreferencesKeys.booleanKey("getting_started_seen_$userId")

    fun tipsEnabledKey(userId: String) =
      PreferencesKeys.booleanKey("tips_enabled_$userId")
  }
}
