/*
 * Draws the unit-scope control for one discounted line and keeps no state of its own. The caller
 * owns applyAll and the partialQuantity text, and must update them from onAll, onSome and
 * onPartialChange before anything on screen changes. Both chips read the same flag, so exactly one
 * of them shows as selected. Only when applyAll is false does a second row appear, holding a
 * compact numeric field and a range hint built from quantity.
 */
package com.garmenix.project.ui.screens.composables.dialogs.payment.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garmenix.project.ui.screens.composables.common.sheet.SheetChoiceChip
import com.garmenix.project.ui.theme.OraSemanticColors
import com.garmenix.project.ui.theme.oraMonoFontFamily

/**
 * Per-line discount unit selector. Renders a two-chip toggle ("All N" / "Some"), and
 * exposes a units text field when "Some" is selected.
 */
@Composable
fun DiscountUnitsPicker(
    quantity: Int,
    applyAll: Boolean,
    partialQuantity: String,
    colors: OraSemanticColors,
    onAll: () -> Unit,
    onSome: () -> Unit,
    onPartialChange: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // With quantity 3 this chip reads "All 3". A click only calls onAll, so the selection
            // flips once the caller sets applyAll to true.
            SheetChoiceChip(label = "All $quantity", selected = applyAll, colors = colors, onClick = onAll)
            SheetChoiceChip(label = "Some", selected = !applyAll, colors = colors, onClick = onSome)
        }
        // When applyAll turns true this row leaves composition. The typed text is kept, because it
        // lives in the caller's partialQuantity rather than here.
        if (!applyAll) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    "Units",
                    fontSize = 13.sp,
                    color = colors.text,
                )
                Surface(
                    modifier = Modifier.size(width = 64.dp, height = 40.dp),
                    shape = RoundedCornerShape(12.dp),
                    color = colors.card,
                    border = BorderStroke(width = 1.5.dp, color = colors.cash),
                ) {
                    // The Box centres the field vertically inside the fixed 64 by 40 dp surface,
                    // and fillMaxWidth lets the centred text sit in the middle horizontally. The
                    // content description gives screen readers a label for the field, since the
                    // visible "Units" text is a separate node.
                    Box(contentAlignment = Alignment.Center) {
                        // Every edit goes to onPartialChange as raw text, with no filtering here.
                        // The Number keyboard type only chooses the soft keyboard. The field shows
                        // whatever partialQuantity the caller passes back.
                        BasicTextField(
                            value = partialQuantity,
                            onValueChange = onPartialChange,
                            textStyle = TextStyle(
                                color = colors.text,
                                fontSize = 15.sp,
                                fontFamily = oraMonoFontFamily(),
                                textAlign = TextAlign.Center,
                            ),
                            singleLine = true,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                            cursorBrush = SolidColor(colors.accent),
                            modifier = Modifier
                                .fillMaxWidth()
                                .semantics { contentDescription = "Discounted units" },
                        )
                    }
                }
                // The range is only displayed as a hint, and this composable never checks the
                // typed value against it. For quantity 4 it reads "between 1 and 4" whatever has
                // been entered.
                Text(
                    "between 1 and $quantity",
                    fontSize = 12.sp,
                    color = colors.muted,
                )
            }
        }
    }
}
