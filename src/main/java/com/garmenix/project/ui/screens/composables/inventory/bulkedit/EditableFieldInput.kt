/*
 * Renders one bulk-edit input for an inventory item as a single-line outlined text field with a
 * status line beneath it. The caller owns the text and its parsing, so this composable only
 * reflects value, parsedValue and hasError back to the user. Each keystroke goes out through
 * onValueChange, and the field changes only when the caller passes back a new value.
 */
package com.garmenix.project.ui.screens.composables.inventory.bulkedit

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp

import com.garmenix.project.domain.models.supabase.inventory.InventoryDomain
import com.garmenix.project.ui.screens.composables.inventory.bulkedit.models.CategoryBulkEditableField

@Composable
internal fun EditableFieldInput(
    field: CategoryBulkEditableField,
    item: InventoryDomain,
    value: String,
    parsedValue: Double?,
    hasError: Boolean,
    enabled: Boolean,
    onValueChange: (String) -> Unit,
    stackButtons: Boolean
) {
    // The keyboard type comes from both the field and the specific item, so items in the same bulk
    // edit can get different keyboards.
    val keyboardType = field.keyboardType(item)

    Column(
        horizontalAlignment = Alignment.Start
    ) {
        // Width is clamped to 80–100 dp when stackButtons is true and to 140–220 dp otherwise.
        // ImeAction.Done only sets the keyboard's button, because no keyboard action is attached
        // here.
        OutlinedTextField(
            modifier = Modifier
                .widthIn(min = if (stackButtons) 80.dp else 140.dp, max = if (stackButtons) 100.dp else 220.dp),
            value = value,
            onValueChange = onValueChange,
            label = { Text(text = field.label()) },
            placeholder = { Text(field.placeholder(item)) },
            singleLine = true,
            enabled = enabled,
            isError = hasError,
            keyboardOptions = KeyboardOptions(
                keyboardType = keyboardType,
                imeAction = ImeAction.Done
            ),
            shape = RoundedCornerShape(18.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = MaterialTheme.colorScheme.primary,
                unfocusedBorderColor = MaterialTheme.colorScheme.outlineVariant,
                focusedLabelColor = MaterialTheme.colorScheme.primary,
                unfocusedLabelColor = MaterialTheme.colorScheme.onSurfaceVariant,
                cursorColor = MaterialTheme.colorScheme.primary
            )
        )

        // An error takes precedence over a parsed value, so the error text shows even if
        // parsedValue is non-null. A null parsedValue without an error is shown as nothing to
        // save.
        val supporting = when {
            hasError -> "Enter a valid value"
            parsedValue != null -> "Ready to save"
            else -> "Leave blank to keep the current value"
        }

        Text(
            text = supporting,
            style = MaterialTheme.typography.labelSmall,
            color = when {
                // The colour follows the same precedence as the message, so the text and its
                // colour always match.
                hasError -> MaterialTheme.colorScheme.error
                parsedValue != null -> MaterialTheme.colorScheme.primary
                else -> MaterialTheme.colorScheme.onSurfaceVariant
            },
            modifier = Modifier.padding(top = 4.dp, start = 8.dp)
        )
    }
}
