/*
 * Renders a one-row "Set all to" control: a pill-shaped numeric field and an Apply button. Typed
 * text lives in local remembered state. The field's change filter limits what can be typed, and
 * Quantity.parse decides whether the text is usable. Both the keyboard Done action and the button
 * call the same local apply step, which reports the parsed value and then clears the field.
 */
package com.garmenix.project.ui.screens.inventory.restock.builder

import androidx.compose.runtime.setValue
import androidx.compose.runtime.getValue
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.utils.Quantity
import com.garmenix.project.ui.theme.oraMonoFontFamily

/** Input bar for one quantity that is passed to [onApply] when confirmed. */
@Composable
fun RestockBulkQuantityBar(
    onApply: (Double) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Starts empty so the placeholder shows. The value survives recomposition but resets if the
    // bar leaves composition.
    var text by remember { mutableStateOf("") }

    // If Quantity.parse returns null, this returns early: nothing is reported and the text stays
    // for editing. The field is cleared only after onApply runs, so a successful apply resets it
    // to the placeholder.
    fun apply() {
        val qty = Quantity.parse(text)?.toDouble() ?: return
        onApply(qty)
        text = ""
    }

    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(
            text = "Set all to",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
        )
        // Weight with fill = false lets the pill shrink when the row is tight. widthIn keeps its
        // width between 72 and 112 dp.
        Surface(
            shape = RoundedCornerShape(50),
            color = MaterialTheme.colorScheme.surfaceVariant,
            modifier = Modifier
                .weight(1f, fill = false)
                .widthIn(min = 72.dp, max = 112.dp)
                .height(40.dp),
        ) {
            Box(
                modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
                contentAlignment = Alignment.Center,
            ) {
                // The hint is drawn under the field in the same centered Box, only while the text
                // is empty, since BasicTextField takes no placeholder parameter.
                if (text.isEmpty()) {
                    Text(
                        "Qty",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                BasicTextField(
                    value = text,
                    onValueChange = { new ->
                        if (new.length <= 9 && new.all { it.isDigit() || it == '.' } && new.count { it == '.' } <= 1) {
                            // An edit is accepted only if all three checks pass: at most 9
                            // characters, only digits and dots, and no more than one dot.
                            // Otherwise the whole change is dropped and the text stays as it was.
                            // For example, "12.5" is kept, while "1.2.3", "-3" or a pasted " 4"
                            // are rejected.
                            text = new
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = TextStyle(
                        color = MaterialTheme.colorScheme.onSurface,
                        fontSize = MaterialTheme.typography.bodyMedium.fontSize,
                        fontWeight = FontWeight.SemiBold,
                        fontFamily = oraMonoFontFamily(),
                        textAlign = TextAlign.Center,
                    ),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal, imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(onDone = { apply() }),
                    singleLine = true,
                    cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
                )
            }
        }
        // Enabled is recomputed on each recomposition with the same parse that apply uses. So the
        // button is enabled exactly when pressing it would report a value.
        OutlinedButton(
            onClick = { apply() },
            enabled = Quantity.parse(text) != null,
            shape = RoundedCornerShape(50),
            modifier = Modifier.height(40.dp),
            contentPadding = PaddingValues(horizontal = 16.dp),
        ) {
            Text("Apply", style = MaterialTheme.typography.labelLarge)
        }
    }
}
