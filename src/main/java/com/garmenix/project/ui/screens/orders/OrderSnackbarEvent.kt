/*
 * Describes a snackbar message to show, with a Short duration by default.
 */
package com.garmenix.project.ui.screens.orders

import androidx.compose.material3.SnackbarDuration

data class OrderSnackbarEvent(
    val message: String,
    val duration: SnackbarDuration = SnackbarDuration.Short,
)
