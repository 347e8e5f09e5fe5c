/*
 * Renders the price input for a variable-priced service: a hint built from the minimum and
 * suggested amounts, a decimal field whose typed text is filtered before reaching the caller, and
 * an error only when the caller flags the price invalid and a minimum exists. Next moves focus to
 * the details field, and the price field asks for focus on first composition, each request wrapped
 * in runCatching.
 */
package com.garmenix.project.ui.screens.composables.dialogs.payment

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType

import com.garmenix.project.common.utils.formatCurrency
import com.garmenix.project.ui.theme.OraSemanticColors

@Composable
fun ServicePriceSection(
    priceText: String,
    onPriceChange: (String) -> Unit,
    minimum: Double?,
    suggested: Double,
    invalid: Boolean,
    focusRequester: FocusRequester,
    detailsFocusRequester: FocusRequester,
    colors: OraSemanticColors
) {
    // The suggested part is skipped unless positive, so a minimum of 500 and a suggestion of 0
    // give only the minimum sentence and the closing one.
    val hint = buildList {
        minimum?.let { add("Minimum ${formatCurrency(it)}.") }
        if (suggested > 0) add("Suggested ${formatCurrency(suggested)}.")
        add("Variable price, set at checkout.")
    }.joinToString(" ")
    // Drop anything that is not a digit or a decimal point as it is typed.
    val onChange = remember(onPriceChange) {
        { value: String -> onPriceChange(value.filter { it.isDigit() || it == '.' }) }
    }
    // Ends in Unit so the lambda yields Unit instead of the Result from runCatching.
    val onNext = remember(detailsFocusRequester) { { runCatching { detailsFocusRequester.requestFocus() }; Unit } }
    PaymentTextField(
        label = "Price to charge",
        value = priceText,
        onValueChange = onChange,
        placeholder = "Enter amount",
        colors = colors,
        keyboardType = KeyboardType.Decimal,
        imeAction = ImeAction.Next,
        onIme = onNext,
        focusRequester = focusRequester,
        prefix = "KSh",
        error = if (invalid && minimum != null) "Must be at least ${formatCurrency(minimum)}" else null,
        hint = hint
    )
    // The price field takes focus when the section first shows.
    LaunchedEffect(focusRequester) { runCatching { focusRequester.requestFocus() } }
}
