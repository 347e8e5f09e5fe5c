/*
 * Publishes the clock's epoch milliseconds as Compose state, refreshed every interval, one minute
 * by default.
 */
package com.garmenix.project.ui.utils

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.produceState

import com.garmenix.project.domain.time.OraClock

import kotlinx.coroutines.delay

private const val DEFAULT_TICK_INTERVAL_MS = 60_000L

@Composable
fun rememberCurrentTimeTicker(intervalMs: Long = DEFAULT_TICK_INTERVAL_MS): State<Long> =
    produceState(initialValue = OraClock.now().toEpochMilliseconds()) {
        // Runs until the state leaves composition, which cancels the producer coroutine.
        while (true) {
            delay(intervalMs)
            value = OraClock.now().toEpochMilliseconds()
        }
    }
