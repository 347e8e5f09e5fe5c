/*
 * Clears the refreshing flag 300 ms after loading has finished. It does nothing while loading
 * continues or when no refresh is active.
 */
package com.garmenix.project.ui.screens.dashboard

import androidx.compose.runtime.MutableState
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.delay

suspend fun stopRefreshingAfterDelay(
  isAnyLoading: Boolean,
  isRefreshing: MutableState<Boolean>
) {
  if (isRefreshing.value && !isAnyLoading) {
    delay(300.milliseconds)
    isRefreshing.value= false
  }
}
