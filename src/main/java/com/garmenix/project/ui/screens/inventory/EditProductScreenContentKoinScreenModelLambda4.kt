/*
 * Same lazy parameter provider: it reads the State on each call and yields empty parameters when
 * the State holds null.
 */
package com.garmenix.project.ui.screens.inventory

import androidx.compose.runtime.State
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.emptyParametersHolder

class EditProductScreenContentKoinScreenModelLambda4(private val currentParameters: State<(() -> ParametersHolder)?>) : () -> ParametersHolder {
    override fun invoke(): ParametersHolder = currentParameters.value?.invoke() ?: emptyParametersHolder()
}
