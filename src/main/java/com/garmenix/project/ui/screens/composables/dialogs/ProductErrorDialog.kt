/*
 * Shows one alert for a failed product or order operation, with a single Accept button.
 */
package com.garmenix.project.ui.screens.composables.dialogs

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.utils.userFacingMessage

@Composable
fun ProductErrorDialog(
    productError: String?,
    orderError: String?,
    onDismiss: () -> Unit
) {
    // The product error wins when both are set, so an order error stays hidden until productError
    // is cleared. When both are null, userFacingMessage receives null.
    val errorMessage = userFacingMessage(productError ?: orderError)
    // There is no visibility flag here, so the alert stays until the caller stops composing it.
    // Both tapping outside and Accept call onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) {
                Text("Accept",
                    style = MaterialTheme.typography.bodyMedium
                    )
            }
        },
        modifier = Modifier.padding(16.dp),
        title = { Text("Error") },
        text = {
            Text(
                text = errorMessage,
                style = MaterialTheme.typography.bodyMedium
                )
        })
}
