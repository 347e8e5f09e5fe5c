package com.garmenix.project.domain.preference

/**
 * Persisted onboarding flags; some are app-wide, others keyed by user ID so each user's state
 * stays separate.
 */
interface OnboardingPreferenceManager {
    // App-wide
    suspend fun hasSeenIntro(): Boolean

    suspend fun markIntroSeen()

    // Per-screen tours (scoped to both screen and user ID)
    suspend fun hasSeenTour(
        screen: String,
        userId: String,
    ): Boolean

    suspend fun markTourSeen(
        screen: String,
        userId: String,
    )

    suspend fun resetTour(
        screen: String,
        userId: String,
    )

    suspend fun resetAllTours(userId: String)

    // Contextual tips toggle (per user)
    suspend fun areTipsEnabled(userId: String): Boolean

    suspend fun setTipsEnabled(
        userId: String,
        enabled: Boolean,
    )

    // Getting Started checklist (per user)
    suspend fun hasSeenGettingStarted(userId: String): Boolean

    suspend fun markGettingStartedSeen(userId: String)

    // Biometric setup prompt (global)
    suspend fun hasAskedBiometricSetup(): Boolean

    suspend fun markBiometricSetupAsked()

    // In-app review prompt tracking
    suspend fun firstUseAt(): Long?

    suspend fun markFirstUse(epochMillis: Long)

    suspend fun lastReviewPromptAt(): Long?

    suspend fun markReviewPrompted(epochMillis: Long)
}
