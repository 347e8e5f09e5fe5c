package com.garmenix.project.ui.screens.dashboard

import androidx.compose.runtime.State
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.emptyParametersHolder

/** Fournit les paramètres courants passés à koinScreenModel, ou un ParametersHolder vide à défaut. */
private class ScreenModelParametersProvider32(
    private val currentParameters: State<(() -> ParametersHolder)?>
) : () -> ParametersHolder {
    /**
     * State is read on each call, so newer parameters apply; null yields an empty holder.
     */
    override fun invoke(): ParametersHolder = currentParameters.value?.invoke() ?: emptyParametersHolder()
}
