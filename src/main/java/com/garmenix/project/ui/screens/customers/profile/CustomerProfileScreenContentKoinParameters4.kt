/*
 * Turns a Compose State holding an optional parameters factory into a factory that reads the state
 * on every call, giving an empty holder when it is null.
 */
package com.garmenix.project.ui.screens.customers.profile

import androidx.compose.runtime.State
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.emptyParametersHolder

private class CustomerProfileScreenContentKoinParameters4(
  private val currentParameters: State<(() -> ParametersHolder)?>,
) : () -> ParametersHolder {
  override fun invoke() = currentParameters.value?.invoke() ?: emptyParametersHolder()
}
