/*
 * Returns parameters from whichever lambda the Compose state holds when invoked. It yields an
 * empty Koin holder when that state value is null.
 */
package com.garmenix.project.ui.screens.business

import androidx.compose.runtime.State
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.emptyParametersHolder

class ParametersHolderProvider6(private val currentParametersDelegate: State<(() -> ParametersHolder)?>) : Function0<ParametersHolder> { 
    override fun invoke(): ParametersHolder { 
        val it = currentParametersDelegate.value
        return it?.invoke() ?: emptyParametersHolder() 
    } 
}
