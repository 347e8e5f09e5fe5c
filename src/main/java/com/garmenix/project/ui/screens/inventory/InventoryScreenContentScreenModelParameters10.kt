/*
 * Wraps a Compose state that holds an optional parameter supplier as a plain supplier function.
 */
package com.garmenix.project.ui.screens.inventory

import androidx.compose.runtime.State

import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.emptyParametersHolder

private class InventoryScreenContentScreenModelParameters10(
  private val currentParametersDelegate: State<(() -> ParametersHolder)?>,
) :
    () -> ParametersHolder {
  /**
   * Reads the state on every call, so the newest supplier wins; null yields an empty holder.
   */
  override fun invoke(): ParametersHolder = currentParametersDelegate.value?.invoke() ?:
      emptyParametersHolder()
}
