package com.garmenix.project.ui.screens.orders

import androidx.compose.runtime.State
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.emptyParametersHolder

/**
 * Koin parameters provider for [cafe.adriel.voyager.koin.koinScreenModel].
 * Invokes the current parameters lambda, or falls back to an empty holder.
 */
class ScreenModelParametersProvider4(
    private val currentParametersDelegate: State<(() -> ParametersHolder)?>,
) : () -> ParametersHolder {
    /**
     * State is read on each call, so the latest lambda is used; null gives empty parameters.
     */
    override fun invoke(): ParametersHolder = currentParametersDelegate.value?.invoke() ?: emptyParametersHolder()
}
