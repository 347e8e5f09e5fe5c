/*
 * Supplies Koin parameters from the latest parameter factory held in state, and falls back to an
 * empty holder when that factory is null.
 */
package com.garmenix.project.ui.screens.movements

import androidx.compose.runtime.State
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.emptyParametersHolder

internal class MovementsScreenContentKoinScreenModel6(
    private val currentParameters: State<(() -> ParametersHolder)?>
) : () -> ParametersHolder {
    override fun invoke() = currentParameters.value?.invoke()
        ?: emptyParametersHolder()
}
