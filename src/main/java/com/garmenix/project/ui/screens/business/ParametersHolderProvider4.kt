/*
 * Builds Koin parameters on each invocation from the lambda held in Compose state, so the latest
 * value is used. With a null lambda it returns an empty holder.
 */
package com.garmenix.project.ui.screens.business

import androidx.compose.runtime.State
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.emptyParametersHolder

class ParametersHolderProvider4(private val currentParametersDelegate: State<(() -> ParametersHolder)?>) : Function0<ParametersHolder> { 
    override fun invoke(): ParametersHolder { 
        val it = currentParametersDelegate.value
        return it?.invoke() ?: emptyParametersHolder() 
    } 
}
