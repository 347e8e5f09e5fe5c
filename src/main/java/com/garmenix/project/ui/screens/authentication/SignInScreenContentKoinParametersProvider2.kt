/*
 * Supplies Koin parameters by calling whatever factory the state holds at the moment of each
 * invoke. If no factory is set, it returns an empty parameter holder.
 */
package com.garmenix.project.ui.screens.authentication

import androidx.compose.runtime.State

import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.emptyParametersHolder

internal class SignInScreenContentKoinParametersProvider2(private val currentParameters: State<(() -> ParametersHolder)?>) :
    () -> ParametersHolder {
    override fun invoke(): ParametersHolder {
        return currentParameters.value?.invoke() ?: emptyParametersHolder()
    }
}
