/*
 * Shows a whole-number amount in a small right-aligned input and reports each edit back as a
 * Double. The caller owns the amount, while the text being edited lives in local state that is
 * rebuilt whenever the amount passed in changes. Each edit is filtered to digits, stored, and then
 * forwarded through onAmountChange.
 */
package com.garmenix.project.ui.screens.storesettings.returns

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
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

import com.garmenix.project.ui.theme.OraSemanticColors
import com.garmenix.project.ui.theme.oraMonoFontFamily

@Composable
internal fun ApprovalAmountField(
    amount: Double,
    label: String,
    colors: OraSemanticColors,
    onAmountChange: (Double) -> Unit,
) {
    // Keyed on amount. If the caller passes the forwarded value back, a changed value rebuilds the
    // text. For example, typing "007" forwards 7.0 and the field then shows "7".
    var text by remember(amount) {
        // Zero or negative amounts show an empty field. toLong drops any fraction, so 12.9
        // displays "12".
        mutableStateOf(if (amount > 0.0) amount.toLong().toString() else "")
    }
    Surface(
        modifier = Modifier
            .width(120.dp)
            .height(40.dp),
        shape = RoundedCornerShape(12.dp),
        color = colors.card,
        border = BorderStroke(1.dp, colors.cardBorder),
    ) {
        // CenterEnd alignment together with TextAlign.End keeps the digits flush right inside the
        // 120dp card.
        Box(
            modifier = Modifier.padding(horizontal = 12.dp),
            contentAlignment = Alignment.CenterEnd,
        ) {
            // At most nine digits keeps the value below one billion, which converts exactly to a
            // Double. Cleared text forwards 0.0, and zero is shown as an empty field.
            BasicTextField(
                value = text,
                onValueChange = {
                    // Keep digits only, at most nine of them
                    val digits = it.filter(Char::isDigit).take(9)
                    text = digits
                    onAmountChange(digits.toDoubleOrNull() ?: 0.0)
                },
                modifier = Modifier.semantics { contentDescription = label },
                textStyle = TextStyle(
                    color = colors.text,
                    fontSize = 14.sp,
                    fontFamily = oraMonoFontFamily(),
                    textAlign = TextAlign.End,
                ),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
                cursorBrush = SolidColor(colors.accent),
            )
        }
    }
}
