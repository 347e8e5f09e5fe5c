/*
 * Resolves Koin parameters from the factory held in State, read again at every invocation.
 */
package com.garmenix.project.ui.screens.productinsights

import androidx.compose.runtime.State
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.emptyParametersHolder

private class KoinParametersProvider2(
  private val currentParameters: State<(() -> ParametersHolder)?>,
) : () -> ParametersHolder {
  override fun invoke(): ParametersHolder {
    // With no factory set, empty parameters are returned.
    return currentParameters.value?.invoke() ?: emptyParametersHolder()
  }
}
