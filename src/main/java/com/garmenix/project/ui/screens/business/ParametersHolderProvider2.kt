/*
 * Supplies Koin parameters by reading the current parameters lambda from Compose state on each
 * call. When no lambda is set, it falls back to an empty holder.
 */
package com.garmenix.project.ui.screens.business

import androidx.compose.runtime.State
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.emptyParametersHolder

class ParametersHolderProvider2(private val currentParametersDelegate: State<(() -> ParametersHolder)?>) : Function0<ParametersHolder> { 
    override fun invoke(): ParametersHolder { 
        val it = currentParametersDelegate.value
        return it?.invoke() ?: emptyParametersHolder() 
    } 
}
