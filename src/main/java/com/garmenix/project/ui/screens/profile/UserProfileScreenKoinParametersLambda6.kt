package com.garmenix.project.ui.screens.profile

import androidx.compose.runtime.State

import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.emptyParametersHolder

// Resolves the current Koin parameters, falling back to an empty holder.
class UserProfileScreenKoinParametersLambda6(
    private val currentParameters: State<(() -> ParametersHolder)?>,
) : Function0<ParametersHolder> {
    override fun invoke(): ParametersHolder {
        // Reads the State on every call, so a supplier swapped in after construction takes effect.
        return currentParameters.value?.invoke() ?: emptyParametersHolder()
    }
}
