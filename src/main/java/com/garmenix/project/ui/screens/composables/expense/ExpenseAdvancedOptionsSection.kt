/*
 * Lays out the expense form's optional fields as a stateless column, where every value comes from
 * the caller and every edit or receipt action goes back out through a callback. The caller must
 * feed each new value back in for the fields to change.
 */
package com.garmenix.project.ui.screens.composables.expense

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.garmenix.project.common.utils.toTitleCase
import com.garmenix.project.ui.theme.FormTokens

/**
 * Advanced options sheet body: supplier name, description and a receipt photo.
 * Supplier and description are title-cased as the user types.
 */
@Composable
fun ExpenseAdvancedOptionsSection(
    supplierName: String,
    onSupplierNameChange: (String) -> Unit,
    description: String,
    onDescriptionChange: (String) -> Unit,
    fieldColors: TextFieldColors,
    receiptImagePreview: ImageBitmap?,
    receiptFileName: String?,
    onPickReceipt: () -> Unit,
    onRemoveReceipt: () -> Unit
) {
    // Puts 16dp of space between the supplier field, the note field and the receipt picker.
    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
        // Passes the whole edited text through toTitleCase before handing it up. The displayed
        // value therefore reflects the caller's stored copy rather than the raw keystrokes.
        OutlinedTextField(
            value = supplierName,
            onValueChange = { onSupplierNameChange(it.toTitleCase()) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Supplier") },
            placeholder = { Text("e.g. Kenya Power") },
            leadingIcon = { Icon(Icons.Outlined.Person, contentDescription = null) },
            singleLine = true,
            shape = FormTokens.inputShape,
            colors = fieldColors,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next)
        )
        // The note field shows between two and three lines and sets no keyboard options, so it
        // uses the default IME action.
        OutlinedTextField(
            value = description,
            onValueChange = { onDescriptionChange(it.toTitleCase()) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Add a note") },
            leadingIcon = { Icon(Icons.Outlined.Edit, contentDescription = null) },
            singleLine = false,
            minLines = 2,
            maxLines = 3,
            shape = FormTokens.inputShape,
            colors = fieldColors
        )
        // The receipt state is passed by position, so it must follow the picker's order: the
        // preview image, the file name, then the pick and remove callbacks.
        ExpenseReceiptPhotoPicker(
            receiptImagePreview,
            receiptFileName,
            onPickReceipt,
            onRemoveReceipt
        )
    }
}
