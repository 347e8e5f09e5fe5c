/*
 * Draws a quantity control: a minus button, an editable amount and a plus button inside a rounded
 * capsule. The parent owns the number, and every change goes back through onValueChange. The typed
 * text is a local draft that is filtered on each keystroke. The draft is committed when Done is
 * pressed or focus is lost.
 */
package com.garmenix.project.ui.screens.inventory.restock.builder

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.utils.Quantity
import com.garmenix.project.domain.utils.formatQuantity
import com.garmenix.project.ui.theme.oraMonoFontFamily

/**
 * Compact quantity stepper in a primaryContainer capsule. The amount is tappable
 * for direct keypad entry (e.g. 0.75); the ±1 buttons still increment/decrement,
 * never going below zero.
 */
@Composable
fun RestockQuantityStepper(
    value: Double,
    onValueChange: (Double) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Keyed on value, so the draft is rebuilt from formatQuantity whenever the parent supplies a
    // new number. Any uncommitted typing is then discarded.
    var fieldValue by remember(value) { mutableStateOf(TextFieldValue(formatQuantity(value))) }

    // Applies the typed amount, or restores the current value when it is invalid or unchanged.
    fun commit() {
        // A null result, such as for an empty field or a lone ".", falls to the restore branch
        // below.
        val parsed = Quantity.parse(fieldValue.text)?.coerceAtLeast(0.0)
        // The reset is needed when the parsed number equals value, because the remember key has
        // not changed and the draft would keep its raw text. For example, typing "2.0" while value
        // is 2.0 makes no callback and redisplays formatQuantity(2.0).
        if (parsed != null && parsed != value) onValueChange(parsed) else fieldValue = TextFieldValue(formatQuantity(value))
    }

    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(50),
        color = MaterialTheme.colorScheme.primaryContainer
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 4.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(2.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The decrement is clamped at zero, so 0.5 becomes 0.0 rather than -0.5.
            IconButton(
                onClick = { onValueChange((value - 1).coerceAtLeast(0.0)) },
                modifier = Modifier.size(28.dp)
            ) { Text("-", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onPrimaryContainer) }
            BasicTextField(
                value = fieldValue,
                onValueChange = { next ->
                    if (next.text.length <= 9 && next.text.all { it.isDigit() || it == '.' } && next.text.count { it == '.' } <= 1) {
                        // Edits that fail the filter are dropped whole rather than trimmed. For
                        // example, typing a second "." into "1.2" or any letter keeps the old
                        // text. An empty field is accepted and later restored by commit.
                        fieldValue = next
                    }
                },
                modifier = Modifier.widthIn(min = 32.dp).onFocusChanged { if (!it.isFocused) commit() },
                textStyle = TextStyle(
                    color = MaterialTheme.colorScheme.onPrimaryContainer,
                    fontSize = MaterialTheme.typography.bodyLarge.fontSize,
                    fontWeight = FontWeight.Bold,
                    fontFamily = oraMonoFontFamily(),
                    textAlign = TextAlign.Center
                ),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal, imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { commit() }),
                singleLine = true,
                cursorBrush = SolidColor(MaterialTheme.colorScheme.onPrimaryContainer)
            )
            // The increment has no upper bound and keeps any fraction, so 0.75 becomes 1.75.
            IconButton(onClick = { onValueChange(value + 1) }, modifier = Modifier.size(28.dp)) {
                Text("+", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onPrimaryContainer)
            }
        }
    }
}
