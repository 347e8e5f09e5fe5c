package com.garmenix.project.ui.screens.onboarding

import com.garmenix.project.domain.preference.OnboardingPreferenceManager

/**
 * Thin wrappers over [OnboardingPreferenceManager] for the intro, per-screen
 * tour and "Get started" seen flags.
 */

suspend fun hasSeenIntro(manager: OnboardingPreferenceManager): Boolean =
    manager.hasSeenIntro()

/**
 * The intro flag takes no user id, unlike the tour and "Get started" flags.
 */
suspend fun markIntroSeen(manager: OnboardingPreferenceManager) {
    manager.markIntroSeen()
}

suspend fun hasSeenTour(manager: OnboardingPreferenceManager, screen: String, userId: String?): Boolean =
    // Nothing is stored for an unknown user, so nothing counts as seen yet.
    userId?.let { manager.hasSeenTour(screen, it) } ?: false

/**
 * Writes need a non-null user id, but the matching reads accept null when no user is known yet.
 */
suspend fun markTourSeen(manager: OnboardingPreferenceManager, screen: String, userId: String) {
    manager.markTourSeen(screen, userId)
}

suspend fun hasSeenGettingStarted(manager: OnboardingPreferenceManager, userId: String?): Boolean =
    userId?.let { manager.hasSeenGettingStarted(it) } ?: false

suspend fun markGettingStartedSeen(manager: OnboardingPreferenceManager, userId: String) {
    manager.markGettingStartedSeen(userId)
}
