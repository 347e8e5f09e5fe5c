package com.garmenix.project.ui.screens.inventory

import androidx.compose.runtime.State
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.emptyParametersHolder

// Uses the latest parameters, or an empty holder when none were supplied.
public class KoinScreenModelParams2(private val currentParameters: State<(() -> ParametersHolder)?>) : () -> ParametersHolder {
  /**
   * Read on each call, so a later change to the State is picked up without rebuilding this object.
   */
  public override fun invoke(): ParametersHolder = currentParameters.value?.invoke() ?: emptyParametersHolder()
}
