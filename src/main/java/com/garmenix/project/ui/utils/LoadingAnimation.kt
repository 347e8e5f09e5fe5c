/*
 * Shows "Loading" followed by zero to three dots, adding one every 100 ms in a coroutine that
 * lives as long as the composable.
 */
package com.garmenix.project.ui.utils

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

@Composable
fun LoadingAnimation() {
    val dots = remember { mutableStateOf("") }
    // Keyed on Unit, the effect starts once and is cancelled when the composable leaves, which
    // ends the endless loop.
    LaunchedEffect(Unit) {
        while (true) {
            delay(100)
            // After three dots, the else branch resets to none.
            dots.value =
                when (dots.value) {
                    "" -> "."
                    "." -> ".."
                    ".." -> "..."
                    else -> ""
                }
        }
    }

    val loadingText by remember { mutableStateOf("Loading") }
    Text(
        text = loadingText + dots.value,
        modifier = Modifier.padding(16.dp),
    )
}
