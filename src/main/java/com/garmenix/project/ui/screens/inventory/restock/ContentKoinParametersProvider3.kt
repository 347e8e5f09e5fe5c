/*
 * Supplies Koin parameters from the lambda that the state holds at call time.
 */
package com.garmenix.project.ui.screens.inventory.restock

import androidx.compose.runtime.State

import org.koin.core.parameter.emptyParametersHolder

private class ContentKoinParametersProvider3(
    private val currentParameters: State<(() -> org.koin.core.parameter.ParametersHolder)?>
) : () -> org.koin.core.parameter.ParametersHolder {
    override fun invoke(): org.koin.core.parameter.ParametersHolder {
        // A null lambda yields an empty holder instead of failing.
        return currentParameters.value?.invoke() ?: emptyParametersHolder()
    }
}
