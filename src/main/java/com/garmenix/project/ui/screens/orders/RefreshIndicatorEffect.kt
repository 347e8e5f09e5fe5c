/*
 * Clears the refresh flag 300 ms after order loading has finished.
 */
package com.garmenix.project.ui.screens.orders

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.delay
import kotlin.time.DurationUnit
import kotlin.time.toDuration

private suspend fun refreshIndicatorEffect(
    isRefreshing: MutableState<Boolean>,
    orderState: State<OrderUiState>,
) {
    // When loading is still running or no refresh is shown, the flag is left unchanged.
    if (isRefreshing.value && !orderState.value.loading) {
        delay(300.toDuration(DurationUnit.MILLISECONDS))
        isRefreshing.value = false
    }
}
