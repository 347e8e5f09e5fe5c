package com.garmenix.project.ui.screens.dashboard

import androidx.compose.runtime.State
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.emptyParametersHolder

/** Fournit les paramètres courants passés à koinScreenModel, ou un ParametersHolder vide à défaut. */
private class ScreenModelParametersProvider8(
    private val currentParameters: State<(() -> ParametersHolder)?>
) : () -> ParametersHolder {
    /**
     * No caching: each call re-reads the state, and null produces an empty ParametersHolder.
     */
    override fun invoke(): ParametersHolder = currentParameters.value?.invoke() ?: emptyParametersHolder()
}
