package com.garmenix.project.ui.screens.composables.barcode

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.ui.text.input.ImeAction

/**
 * Stand-in for a camera barcode scanner on a device without camera capture: a USB or Bluetooth
 * scanner types the code into the field and ends it with Enter, which reports the code.
 */
@Composable
fun SimpleBarcodeScanner(onDismiss: () -> Unit, onBarcodeScanned: (String) -> Unit) {
    var code by remember { mutableStateOf("") }
    val finish = {
        if (code.isNotBlank()) {
            onBarcodeScanned(code.trim())
            code = ""
        }
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Scan barcode") },
        text = {
            OutlinedTextField(
                value = code,
                onValueChange = { code = it },
                label = { Text("Barcode") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { finish() }),
            )
        },
        confirmButton = { TextButton(onClick = finish, enabled = code.isNotBlank()) { Text("Use code") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}
