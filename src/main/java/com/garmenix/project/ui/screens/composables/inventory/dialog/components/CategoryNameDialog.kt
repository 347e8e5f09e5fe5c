package com.garmenix.project.ui.screens.composables.inventory.dialog.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp

import com.garmenix.project.common.utils.toTitleCase
import com.garmenix.project.ui.screens.composables.common.OraTextField

/**
 * Generic single-field dialog used for creating and renaming inventory categories.
 *
 * The dialog always contains a [OraTextField] bound to a name; the rest (title,
 * icon, button labels, optional header, optional extra enable rule) is supplied
 * by call-sites through parameters and slots.
 *
 * Stores `name` locally; the value is reported to the caller via [onConfirm]
 * when the user presses the confirm button or the keyboard's Done action.
 *
 * @param title Dialog title.
 * @param icon Icon shown above the title.
 * @param label Label of the name field.
 * @param confirmLabel Label of the primary confirm button.
 * @param onConfirm Invoked with the name when the user confirms a non-blank name.
 * @param onDismiss Invoked when the dialog is dismissed or the dismiss button is pressed.
 * @param initialName Pre-filled value of the text field.
 * @param confirmEnabled Extra enable condition layered on top of the blank-name check.
 * @param header Optional composable rendered above the name field.
 */
@Composable
fun CategoryNameDialog(
    title: String,
    icon: ImageVector,
    label: String,
    confirmLabel: String,
    onConfirm: (String) -> Unit,
    onDismiss: () -> Unit,
    initialName: String = "",
    confirmEnabled: Boolean = true,
    header: @Composable () -> Unit = { },
) {
    // <editor-fold defaultstate="collapsed" desc="State / Variables">
    var name by remember { mutableStateOf(initialName) }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Functions">
    val confirm: () -> Unit = {
        // Blank names are rejected.
        if (name.isNotBlank() && confirmEnabled) {
            // The keyboard Done action reaches this point without going through the button, so
            // the same rules as the button's enabled state apply here as well.
            onConfirm(name)
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="UI">
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(
                onClick = confirm,
                enabled = name.isNotBlank() && confirmEnabled,
            ) { Text(confirmLabel) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancel") }
        },
        icon = { Icon(icon, contentDescription = null) },
        title = { Text(title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // Rendered first in the column, 12.dp above the name field. The empty default adds
                // nothing.
                header()

                // Remembered so that the same requester stays attached to the field across
                // recompositions and the focus request targets it.
                val nameFocus = remember { FocusRequester() }
                // Every edit is passed through toTitleCase, so the name handed to onConfirm is
                // title-cased. A pre-filled initialName keeps its own casing until the first edit.
                OraTextField(
                    value = name,
                    onValueChange = { name = it.toTitleCase() },
                    label = label,
                    modifier = Modifier.fillMaxWidth(),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(onDone = { confirm() }),
                    focusRequester = nameFocus,
                )
                // Keyed on Unit, so focus is requested once when the dialog content enters
                // composition, not on every recomposition. The effect runs after composition is
                // applied, when the field already holds the requester.
                LaunchedEffect(Unit) { nameFocus.requestFocus() }
            }
        },
        containerColor = MaterialTheme.colorScheme.surface,
    )
    // </editor-fold>
}
