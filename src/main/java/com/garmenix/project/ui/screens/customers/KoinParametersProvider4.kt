/*
 * Supplies Koin parameters on demand by reading the State on each call, so the latest lambda is
 * used; a null lambda yields empty parameters.
 */
package com.garmenix.project.ui.screens.customers

import androidx.compose.runtime.State
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.emptyParametersHolder

class KoinParametersProvider4(
    private val currentParameters: State<(() -> ParametersHolder)?>
) : () -> ParametersHolder {
    override fun invoke(): ParametersHolder =
        currentParameters.value?.invoke() ?: emptyParametersHolder()
}
