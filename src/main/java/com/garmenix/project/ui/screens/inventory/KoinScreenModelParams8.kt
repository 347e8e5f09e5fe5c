/*
 * Reads the State on every call, so the latest parameter lambda is invoked; a null value yields an
 * empty ParametersHolder.
 */
package com.garmenix.project.ui.screens.inventory

import androidx.compose.runtime.State
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.emptyParametersHolder

public class KoinScreenModelParams8(private val currentParameters: State<(() -> ParametersHolder)?>) : () -> ParametersHolder {
  public override fun invoke(): ParametersHolder = currentParameters.value?.invoke() ?: emptyParametersHolder()
}
