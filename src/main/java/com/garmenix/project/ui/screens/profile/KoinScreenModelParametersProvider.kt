package com.garmenix.project.ui.screens.profile

import androidx.compose.runtime.State
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.emptyParametersHolder

/**
 * Resolves the latest parameters lambda, falling back to empty parameters.
 */
private class KoinScreenModelParametersProvider(
    private val currentParameters: State<(() -> ParametersHolder)?>,
) : () -> ParametersHolder {
    /**
     * Reads the State on every call, so the newest lambda wins; a null lambda yields empty
     * parameters.
     */
    override fun invoke() =
        currentParameters.value?.invoke() ?: emptyParametersHolder()
}
