/*
 * Resolves Koin parameters by reading the current factory from State on each call, not once at
 * construction.
 */
package com.garmenix.project.ui.screens.productinsights

import androidx.compose.runtime.State
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.emptyParametersHolder

private class KoinParametersProvider3(
  private val currentParameters: State<(() -> ParametersHolder)?>,
) : () -> ParametersHolder {
  override fun invoke(): ParametersHolder {
    // A null factory yields empty parameters.
    return currentParameters.value?.invoke() ?: emptyParametersHolder()
  }
}
