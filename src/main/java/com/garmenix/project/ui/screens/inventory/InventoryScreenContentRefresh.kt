/*
 * Clears the shared refreshing flag after a 300 ms pause, once the product state no longer reports
 * loading.
 */
package com.garmenix.project.ui.screens.inventory

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.garmenix.project.ui.screens.inventory.product.ProductUiState

import kotlin.time.Duration.Companion.milliseconds

import kotlinx.coroutines.delay

// Hides the refresh indicator shortly after loading has finished.
private suspend fun refreshIndicatorReset(
  isRefreshing: MutableState<Boolean>,
  productState: State<ProductUiState>,
) {
  // Does nothing while loading continues or when no refresh is showing.
  if (isRefreshing.value && !productState.value.isLoading) {
    delay(300.milliseconds)
    isRefreshing.value = false
  }
}
