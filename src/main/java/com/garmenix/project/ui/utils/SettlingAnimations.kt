package com.garmenix.project.ui.utils

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

/**
 * Drives a value once through `[from, to, from] × cycles` and then settles at [restAt].
 *
 * The rest value defaults to [from]; pass a different [restAt] to settle elsewhere, e.g. on
 * the peak value. All phase timings go through [easing], which defaults to
 * [FastOutSlowInEasing].
 *
 * Each state gets its own internal [Animatable] (keyed by [key]), so instances are fully
 * independent.
 */
@Composable
fun rememberSettlingOscillation(
    from: Float,
    to: Float,
    durationMs: Int,
    cycles: Int,
    restAt: Float = from,
    easing: Easing = FastOutSlowInEasing,
    key: Any = Unit,
): State<Float> {
    // A new key makes a fresh Animatable starting at from, and LaunchedEffect restarts the
    // sequence under the same key.
    val animatable = remember(key) { Animatable(from) }
    LaunchedEffect(key) {
        // Each cycle takes 2 × durationMs; with cycles ≤ 0 the value goes straight to restAt.
        repeat(cycles) {
            animatable.animateTo(to, tween(durationMillis = durationMs, easing = easing))
            animatable.animateTo(from, tween(durationMillis = durationMs, easing = easing))
        }
        // The settle runs at half duration: durationMs 400, cycles 2 gives 1600 + 200 = 1800 ms
        // total.
        animatable.animateTo(restAt, tween(durationMillis = durationMs / 2, easing = easing))
    }
    return animatable.asState()
}

/**
 * Drives a rotation through [turns] full linear turns. Like
 * [rememberSettlingOscillation], uses its own internal [Animatable].
 */
@Composable
fun rememberSettlingRotation(
    durationMs: Int,
    turns: Int,
    key: Any = Unit,
): State<Float> {
    val animatable = remember(key) { Animatable(0f) }
    LaunchedEffect(key) {
        // Duration scales with turns so each turn lasts durationMs; 3 turns at 500 ms end at 1080f
        // after 1500 ms, not wrapped to 0–360.
        animatable.animateTo(
            targetValue = 360f * turns,
            animationSpec = tween(durationMillis = durationMs * turns, easing = LinearEasing),
        )
    }
    return animatable.asState()
}
