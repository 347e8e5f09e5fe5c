package com.garmenix.project.ui.screens.onboarding

/**
 * speed and contentScale default to 1, meaning normal playback and no extra zoom.
 */
data class IntroSlide(
    val lottieFile: String,
    val headline: String,
    val body: String,
    // Playback speed multiplier for the Lottie animation.
    val speed: Float = 1f,
    /** Extra zoom inside the Lottie's fixed frame. */
    val contentScale: Float = 1f,
)
