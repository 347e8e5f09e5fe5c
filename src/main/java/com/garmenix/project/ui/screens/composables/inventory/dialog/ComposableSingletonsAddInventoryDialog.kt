/*
 * Three composable lambdas each draw the Material close icon with the description "Close", and
 * only the last one sets a tint.
 */
package com.garmenix.project.ui.screens.composables.inventory.dialog

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

internal val dialogCloseIcon: @Composable()  () -> Unit = { Icon(Icons.Default.Close, "Close")  }

internal val dialogSecondaryCloseIcon: @Composable()  () -> Unit = { Icon(Icons.Default.Close, "Close")  }

/**
 * The tint is read from MaterialTheme during composition, so it follows the active color scheme.
 */
internal val dialogTintedCloseIcon: @Composable()  () -> Unit = { Icon(imageVector = Icons.Default.Close, "Close",
                    tint = MaterialTheme.colorScheme.onPrimaryContainer)
 }
