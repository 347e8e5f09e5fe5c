/*
 * Each call reads the State afresh and invokes the current parameter lambda; when it holds null,
 * an empty ParametersHolder is returned.
 */
package com.garmenix.project.ui.screens.inventory

import androidx.compose.runtime.State
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.emptyParametersHolder

public class KoinScreenModelParams6(private val currentParameters: State<(() -> ParametersHolder)?>) : () -> ParametersHolder {
  public override fun invoke(): ParametersHolder = currentParameters.value?.invoke() ?: emptyParametersHolder()
}
