/*
 * Supplies Koin parameters by reading the provider held in a Compose State on each call, falling
 * back to an empty holder when none is set.
 */
package com.garmenix.project.ui.screens.stocktracker

import androidx.compose.runtime.State
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.emptyParametersHolder

private class KoinScreenModelParameters2(
    private val currentParameters: State<(() -> ParametersHolder)?>,
) : () -> ParametersHolder {
    override fun invoke(): ParametersHolder {
        val currentProvider = currentParameters.value
        return currentProvider?.invoke() ?: emptyParametersHolder()
    }
}
