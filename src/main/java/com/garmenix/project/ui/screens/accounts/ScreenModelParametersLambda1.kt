/*
 * Wraps a Compose state that holds an optional Koin parameter factory, so each call uses whichever
 * factory is current.
 */
package com.garmenix.project.ui.screens.accounts

import androidx.compose.runtime.State
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.emptyParametersHolder

internal class ScreenModelParametersLambda1(
	val currentParameters: State<(() -> ParametersHolder)?>
) : () -> ParametersHolder {

	override fun invoke(): ParametersHolder {
		// A null factory yields an empty holder instead of failing.
		return currentParameters.value?.invoke() ?: emptyParametersHolder()
	}
}
