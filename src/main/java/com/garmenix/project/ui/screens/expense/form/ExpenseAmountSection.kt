/*
 * Shows a centred amount entry with a fixed "KSh" label, a placeholder, an underline and an error
 * line, and keeps no state of its own. The text field is controlled: it displays form.amount and
 * reports each edit as a copy of form with a filtered amount through onChange. It changes only
 * when the caller passes that new state back in. The amountError flag is only read here, to colour
 * the underline and show the message, so whoever owns the form decides when it turns on or off.
 */
package com.garmenix.project.ui.screens.expense.form

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import com.garmenix.project.ui.screens.expense.models.ExpenseFormState
import com.garmenix.project.ui.theme.oraMonoFontFamily
import com.garmenix.project.ui.theme.oraSemanticColors

/**
 * Because the copy made on each edit changes only amount, an existing amountError stays set while
 * the user types until the caller clears it.
 */
@Composable
fun ExpenseAmountSection(
    form: ExpenseFormState,
    onChange: (ExpenseFormState) -> Unit,
) {
    // The colours and the mono font are read once and shared by the label, placeholder, field and
    // underline, so they all match.
    val colors = oraSemanticColors()
    val monoFamily = oraMonoFontFamily()
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = "Amount",
            fontSize = 13.sp,
            lineHeight = 17.sp,
            color = colors.muted,
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The top padding pushes the currency label down a little from the row's centre line,
            // next to the much larger amount digits.
            Text(
                text = "KSh",
                fontSize = 18.sp,
                fontFamily = monoFamily,
                lineHeight = 22.sp,
                color = colors.muted,
                modifier = Modifier.padding(top = 8.dp),
            )
            // The fixed 220dp width sets the width of both the text field and the underline below
            // it.
            Column(
                modifier = Modifier.width(220.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(50.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // The placeholder comes before the field in the same centred Box, so the empty
                    // field draws over it. Its style matches the field's textStyle, so "0.00" sits
                    // where typed digits will appear.
                    if (form.amount.isEmpty()) {
                        Text(
                            text = "0.00",
                            fontSize = 40.sp,
                            fontWeight = FontWeight.Medium,
                            fontFamily = monoFamily,
                            letterSpacing = (-0.03).em,
                            textAlign = TextAlign.Center,
                            color = colors.muted,
                        )
                    }
                    // The filter drops any character that is not a digit, '.' or ','. For example,
                    // typing "12a.5" sends "12.5", and "1,200.50" is kept whole. The number of
                    // separators is not limited, and nothing is parsed here.
                    BasicTextField(
                        value = form.amount,
                        onValueChange = { next ->
                            // Keep only digits and decimal separators
                            onChange(
                                form.copy(
                                    amount = next.filter { it.isDigit() || it == '.' || it == ',' },
                                )
                            )
                        },
                        textStyle = TextStyle(
                            color = colors.text,
                            fontSize = 40.sp,
                            fontWeight = FontWeight.Medium,
                            fontFamily = monoFamily,
                            letterSpacing = (-0.03).em,
                            textAlign = TextAlign.Center,
                        ),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                        singleLine = true,
                        cursorBrush = SolidColor(colors.accent),
                        modifier = Modifier
                            .fillMaxWidth()
                            .semantics { contentDescription = "Amount" },
                    )
                }
                // The underline is drawn in the negative colour while amountError is set, and in a
                // fixed grey otherwise.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(2.dp)
                        .background(if (form.amountError) colors.negative else Color(0xFFCBD5E1)),
                )
            }
        }
        // The message appears under the whole row, centred by the outer Column, only while the
        // form's error flag is true.
        if (form.amountError) {
            Text(
                text = "Enter an amount above 0",
                fontSize = 12.sp,
                lineHeight = 16.sp,
                color = colors.negative,
            )
        }
    }
}
