/*
 * Builds a provider that re-reads the State on every call, falling back to empty Koin parameters
 * when the State holds null.
 */
package com.garmenix.project.ui.screens.composables.navigation

import androidx.compose.runtime.State
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.emptyParametersHolder

private fun navigationPageContentKoinScreenModel4(
    currentParameters: State<(() -> ParametersHolder)?>,
): () -> ParametersHolder = { currentParameters.value?.invoke() ?: emptyParametersHolder() }
