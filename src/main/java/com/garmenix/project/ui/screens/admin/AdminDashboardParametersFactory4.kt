package com.garmenix.project.ui.screens.admin

import androidx.compose.runtime.State
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.emptyParametersHolder

/** Supplies the current screen model parameters, falling back to an empty holder. */
class AdminDashboardParametersFactory4(
    private val currentParametersDelegate: State<*>
) : Function0<ParametersHolder> {
    /**
     * A null delegate value or result gives an empty holder, so this never returns null. A
     * non-null result that is not a ParametersHolder throws ClassCastException.
     */
    override fun invoke(): ParametersHolder =
        (currentParametersDelegate.value as Function0<*>?)?.invoke() as ParametersHolder?
            ?: emptyParametersHolder()
}
