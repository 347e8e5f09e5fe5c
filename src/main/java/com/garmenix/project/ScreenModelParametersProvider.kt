/*
 * Supplies Koin parameters lazily: each call reads the State's current factory and invokes it, or
 * returns empty parameters when the State holds null.
 */
package com.garmenix.project

import androidx.compose.runtime.State
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.emptyParametersHolder

private class ScreenModelParametersProvider(
    private val currentParameters: State<(() -> ParametersHolder)?>,
) : () -> ParametersHolder {
    override fun invoke(): ParametersHolder = currentParameters.value?.invoke() ?: emptyParametersHolder()
}
