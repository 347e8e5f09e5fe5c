/*
 * Yields a ParametersHolder from a Compose State that may hold a parameter factory: the state goes
 * to `_access$koinScreenModel$lambda_0`, a non-null factory is invoked, and a null result falls
 * back to an empty holder.
 */
package com.garmenix.project.ui.screens.expense

import androidx.compose.runtime.State
import cafe.adriel.voyager.koin.`_access$koinScreenModel$lambda_0`
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.emptyParametersHolder

class ExpenseScreenContentInlinedKoinScreenModel10(private val currentParametersDelegate: State<(() -> ParametersHolder)?>) : () -> ParametersHolder {
    override fun invoke(): ParametersHolder = `_access$koinScreenModel$lambda_0`(currentParametersDelegate)?.invoke() ?: emptyParametersHolder()
}
