/*
 * Draws a rounded, single-line email input 44dp tall, colored from the theme's semantic palette.
 * The caller owns the text: it passes `value` in and gets each edit through `onValueChange`, so
 * the field shows only what the caller stores back. A caption-colored placeholder sits behind the
 * input while the value is empty. Pressing the keyboard's Done action calls `onDone`.
 */
package com.garmenix.project.ui.screens.composables.dialogs.payment

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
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
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garmenix.project.ui.theme.oraSemanticColors

@Composable
fun PaymentReceiptEmailField(
    value: String,
    onValueChange: (String) -> Unit,
    enabled: Boolean,
    onDone: () -> Unit
) {
    // Card, border, caption, text and cursor colors all come from this one palette lookup.
    val semanticColors = oraSemanticColors()
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .height(44.dp),
        shape = RoundedCornerShape(14.dp),
        color = semanticColors.card,
        border = BorderStroke(1.dp, semanticColors.cardBorder)
    ) {
        // The 14dp horizontal padding and CenterStart alignment put the placeholder and the input
        // at the same left edge, so the hint sits where typed text begins.
        Box(
            modifier = Modifier.padding(horizontal = 14.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            // Placeholder shown while the field is empty
            if (value.isEmpty()) {
                // The placeholder shares the input's 14sp size, so the line does not jump when the
                // first character replaces the hint.
                Text("customer@example.com", color = semanticColors.caption, fontSize = 14.sp)
            }
            // `BasicTextField` comes after the placeholder in the `Box`, so it sits on top.
            // Because it draws no background, the hint stays visible while the field is empty.
            BasicTextField(
                value = value,
                onValueChange = onValueChange,
                modifier = Modifier
                    .fillMaxWidth()
                    .semantics { contentDescription = "Email address" },
                enabled = enabled,
                textStyle = TextStyle(color = semanticColors.text, fontSize = 14.sp),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { onDone() }),
                singleLine = true,
                cursorBrush = SolidColor(semanticColors.accent)
            )
        }
    }
}
