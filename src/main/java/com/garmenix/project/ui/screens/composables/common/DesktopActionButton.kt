package com.garmenix.project.ui.screens.composables.common

import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.garmenix.project.ui.theme.FormTokens

/** Header action of the desktop layouts; the primary one is filled, the others outlined. */
@Composable
fun DesktopActionButton(
    title: String,
    primary: Boolean = false,
    onClick: () -> Unit,
) {
    if (primary) {
        Button(onClick = onClick, shape = FormTokens.buttonShape) { Text(title) }
    } else {
        OutlinedButton(onClick = onClick, shape = FormTokens.buttonShape) { Text(title) }
    }
}
