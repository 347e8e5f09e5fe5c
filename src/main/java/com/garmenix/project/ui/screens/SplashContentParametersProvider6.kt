/*
 * Supplies Koin parameters from the lambda held in a State when invoked.
 */
package com.garmenix.project.ui.screens

import androidx.compose.runtime.State
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.emptyParametersHolder

private class SplashContentParametersProvider6(
    private val currentParameters: State<(() -> ParametersHolder)?>,
) : (() -> ParametersHolder) {
    override fun invoke(): ParametersHolder {
        val block = currentParameters.value
        // When the State holds null, an empty parameters holder is returned.
        return block?.invoke() ?: emptyParametersHolder()
    }
}
