package com.garmenix.project.ui.screens.storesettings

import androidx.compose.runtime.State
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.emptyParametersHolder

/**
 * Resolves the current Koin parameters, falling back to an empty holder.
 */
private class StoreSettingsKoinParameters6(
    private val currentParameters: State<(() -> ParametersHolder)?>,
) : () -> ParametersHolder {
    /**
     * The State is read on every call, so the latest parameters are used; null gives empty
     * parameters.
     */
    override fun invoke() =
        currentParameters.value?.invoke() ?: emptyParametersHolder()
}
