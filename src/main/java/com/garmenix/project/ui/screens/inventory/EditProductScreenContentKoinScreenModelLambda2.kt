/*
 * Supplies Koin parameters by reading a Compose State on every call, so each invocation uses the
 * latest parameter factory.
 */
package com.garmenix.project.ui.screens.inventory

import androidx.compose.runtime.State
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.emptyParametersHolder

/**
 * The State may hold null, meaning no parameter factory was given.
 */
class EditProductScreenContentKoinScreenModelLambda2(private val currentParameters: State<(() -> ParametersHolder)?>) : () -> ParametersHolder {

    // Falls back to empty parameters when none are supplied
    override fun invoke(): ParametersHolder = currentParameters.value?.invoke() ?: emptyParametersHolder()

}
