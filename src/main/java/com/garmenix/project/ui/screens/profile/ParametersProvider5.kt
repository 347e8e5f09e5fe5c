/*
 * Supplies Koin parameters by reading the factory held in a Compose state each time it is invoked.
 */
package com.garmenix.project.ui.screens.profile

import androidx.compose.runtime.State
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.emptyParametersHolder

private class ParametersProvider5(
    private val currentParameters: State<(() -> ParametersHolder)?>,
) : () -> ParametersHolder {
    override fun invoke(): ParametersHolder {
        // A null factory yields an empty parameters holder instead of failing.
        return currentParameters.value?.invoke()
            ?: emptyParametersHolder()
    }
}
