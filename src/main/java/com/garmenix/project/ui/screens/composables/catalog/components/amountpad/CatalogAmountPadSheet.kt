/*
 * Shows a modal bottom sheet where the user sets how much of one product to order, either as a
 * quantity or as a Ksh amount. On every recomposition the current mode and text go to
 * AmountPadCalculator.resolve, and that single result drives the breakdown row, the over-stock
 * message, the confirm label and whether confirming is allowed. Switching mode rewrites the input
 * from the last result, so the amount carries over between the two entry styles. Confirming hands
 * the resolved quantity and line total to onConfirm, while removal sends quantity 0 with a null
 * total.
 */
package com.garmenix.project.ui.screens.composables.catalog.components.amountpad

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garmenix.project.common.utils.formatCurrency
import com.garmenix.project.common.utils.toKsh
import com.garmenix.project.common.utils.toTitleCase
import com.garmenix.project.domain.utils.ProductUnits
import com.garmenix.project.domain.utils.Quantity
import com.garmenix.project.domain.utils.formatQuantity
import com.garmenix.project.ui.screens.composables.catalog.components.amountpad.utils.AmountPadCalculator
import com.garmenix.project.ui.screens.composables.catalog.components.amountpad.utils.AmountPadMode
import com.garmenix.project.ui.screens.composables.common.OraTextField
import com.garmenix.project.ui.screens.composables.common.sheet.SheetChoiceChip
import com.garmenix.project.ui.screens.composables.common.sheet.SheetPrimaryButton
import com.garmenix.project.ui.screens.composables.common.sheet.SheetTitle
import com.garmenix.project.ui.theme.oraMonoFontFamily
import com.garmenix.project.ui.theme.oraSemanticColors

/**
 * Amount pad. The user enters either a quantity or a Ksh amount. In quantity
 * mode the quick chips come from the product's unit; in money mode they are
 * fixed Ksh amounts. Cost is shown beside the quantity in mono digits.
 */
@Composable
fun CatalogAmountPadSheet(
    productName: String,
    unit: String,
    unitPrice: Double,
    currentQuantity: Double,
    maxQuantity: Double?,
    onConfirm: (quantity: Double, lineTotal: Double?) -> Unit,
    onDismiss: () -> Unit,
) {
    val colors = oraSemanticColors()
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // The value from ProductUnits.singular is reused in the subtitle, the quantity chip label and
    // the field label, so all three name the unit the same way.
    val unitLabel = ProductUnits.singular(unit)

    // Remembered without keys, so the sheet opens in quantity mode, and later changes to the
    // parameters do not reset the mode.
    var mode by remember { mutableStateOf(AmountPadMode.QUANTITY) }
    // Also remembered without keys, so a later change to currentQuantity does not reseed the text;
    // a quantity of zero or below opens the field empty.
    var input by remember {
        // Seed with the existing line so the sheet opens ready to adjust.
        mutableStateOf(if (currentQuantity > 0) formatQuantity(currentQuantity) else "")
    }

    // Recomputed on each recomposition from the raw text; when it is null the breakdown shows a
    // prompt, the total shows 0 and confirming does nothing.
    val result = AmountPadCalculator.resolve(mode, input, unitPrice, maxQuantity)
    val focus = remember { FocusRequester() }
    // Keyed on result so the keyboard Done action and the primary button always confirm the latest
    // resolution rather than one captured at first composition.
    val confirm = remember(result, onConfirm) {
        {
            result?.takeIf { it.isValid }?.let {
                onConfirm(it.quantity, it.lineTotal)
            }
            // The safe-call chain yields Unit?, so this makes the lambda a plain () -> Unit that
            // both callers accept.
            Unit
        }
    }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = colors.card,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 20.dp, end = 20.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // With no stock limit this is empty, so the subtitle ends at the per-unit price.
            val stockLine = maxQuantity?.let {
                " · ${ProductUnits.quantityWithUnit(it, unit)} available"
            }.orEmpty()
            SheetTitle(
                title = productName.toTitleCase(),
                subtitle = "${unitPrice.toKsh()} per $unitLabel$stockLine",
                colors = colors,
            )

            // Mode switch.
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                SheetChoiceChip(
                    label = "By $unitLabel",
                    selected = mode == AmountPadMode.QUANTITY,
                    colors = colors,
                    onClick = {
                        if (mode != AmountPadMode.QUANTITY) {
                            // Reads result from before the switch, so this is the quantity that
                            // the money-mode amount resolved to.
                            mode = AmountPadMode.QUANTITY
                            // Carry the quantity across unchanged.
                            input = result?.quantity?.let(::formatQuantity).orEmpty()
                        }
                    },
                )
                SheetChoiceChip(
                    label = "By amount (Ksh)",
                    selected = mode == AmountPadMode.MONEY,
                    colors = colors,
                    onClick = {
                        if (mode != AmountPadMode.MONEY) {
                            mode = AmountPadMode.MONEY
                            // Commas are stripped from the formatCurrency text so the value
                            // survives sanitize and parses back as a number; a null result clears
                            // the field.
                            input = result?.total?.let { formatCurrency(it) }?.replace(",", "").orEmpty()
                        }
                    },
                )
            }

            OraTextField(
                value = input,
                onValueChange = remember { { raw -> input = AmountPadCalculator.sanitize(raw) } },
                label = if (mode == AmountPadMode.QUANTITY) "How many $unitLabel" else "Amount in Ksh",
                modifier = Modifier.fillMaxWidth(),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Decimal,
                    imeAction = ImeAction.Done,
                ),
                keyboardActions = KeyboardActions(
                    onDone = { confirm() },
                ),
                supportingText = if (result?.overStock == true) {
                    "Only ${maxQuantity?.let { ProductUnits.quantityWithUnit(it, unit) }} in stock"
                } else {
                    // The stock warning appears only when the calculator flags overStock;
                    // otherwise no supporting text is shown.
                    null
                },
                focusRequester = focus,
            )
            // Keyed on Unit, so focus is requested once when the sheet enters composition, not
            // again on mode switches.
            LaunchedEffect(Unit) { focus.requestFocus() }

            // Quick chips: unit-based amounts in quantity mode, fixed Ksh amounts in money mode.
            val steps = if (mode == AmountPadMode.QUANTITY) {
                // Quantity-mode chips come from the product's unit.
                ProductUnits.quickAmounts(unit)
            } else {
                // Money-mode chips are fixed Ksh amounts, independent of the product and its
                // price.
                listOf(50.0, 100.0, 200.0, 500.0, 1000.0)
            }
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Each chip is run through the same resolve call as typed input, so a chip is
                // enabled exactly when typing its value would allow confirming. It counts as
                // selected when the parsed text equals the step as a Double; for example, typing
                // 100 in money mode highlights the 100.0 chip.
                steps.forEach { step ->
                    val preview = AmountPadCalculator.resolve(
                        mode = mode,
                        input = formatQuantity(step),
                        unitPrice = unitPrice,
                        maxQuantity = maxQuantity,
                    )
                    // The same step number is labelled with the unit in quantity mode and as Ksh
                    // in money mode.
                    val label = if (mode == AmountPadMode.QUANTITY) {
                        ProductUnits.quantityWithUnit(step, unit)
                    } else {
                        step.toKsh()
                    }
                    SheetChoiceChip(
                        label = label,
                        selected = Quantity.parse(input) == step,
                        colors = colors,
                        // Chips that resolve to an invalid amount are shown disabled.
                        enabled = preview?.isValid == true,
                        onClick = { input = formatQuantity(step) },
                    )
                }
            }

            // Live breakdown — quantity beside the cost it implies.
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // Shows the resolved quantity even when the result is invalid, such as over stock,
                // because it is not filtered by isValid.
                val detail = result?.let {
                    ProductUnits.quantityWithUnit(it.quantity, unit)
                } ?: if (mode == AmountPadMode.QUANTITY) "Enter a quantity" else "Enter an amount"
                Text(
                    text = detail,
                    fontSize = 14.sp,
                    color = colors.muted,
                    modifier = Modifier.weight(1f),
                )
                // Falls back to 0 so the cost slot keeps its place while nothing resolves.
                Text(
                    text = (result?.total ?: 0.0).toKsh(),
                    fontSize = 20.sp,
                    fontFamily = oraMonoFontFamily(),
                    fontWeight = FontWeight.SemiBold,
                    color = colors.text,
                )
            }

            // For example, with 2 already on the order and a valid result of 3, the label reads
            // "Update to" followed by quantityWithUnit(3, unit); an invalid result falls back to
            // the generic label while the button is disabled.
            val confirmLabel = result?.takeIf { it.isValid }?.let {
                val verb = if (currentQuantity > 0) "Update to" else "Add"
                "$verb ${ProductUnits.quantityWithUnit(it.quantity, unit)}"
            } ?: "Add to order"
            SheetPrimaryButton(
                text = confirmLabel,
                enabled = result?.isValid == true,
                colors = colors,
                onClick = confirm,
            )

            // The remove button appears only when the product is already on the order. It sends
            // quantity 0.0 with a null total directly, bypassing the calculator, so it works
            // whatever the field holds.
            if (currentQuantity > 0) {
                TextButton(
                    onClick = remember(onConfirm) { { onConfirm(0.0, null); Unit } },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text(text = "Remove from order", color = colors.negative)
                }
            }
        }
    }
}
