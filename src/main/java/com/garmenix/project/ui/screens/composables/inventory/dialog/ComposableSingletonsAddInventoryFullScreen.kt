/*
 * Two composable lambdas draw the Material close icon with the description "Close", and the second
 * is tinted with the theme's onPrimaryContainer color.
 */
package com.garmenix.project.ui.screens.composables.inventory.dialog

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

internal val fullScreenCloseIcon: @Composable()  () -> Unit = { Icon(Icons.Default.Close, "Close")  }

/**
 * Because the tint is resolved during composition, it tracks the current color scheme.
 */
internal val fullScreenTintedCloseIcon: @Composable()  () -> Unit = { Icon(imageVector = Icons.Default.Close, "Close",
                        tint = MaterialTheme.colorScheme.onPrimaryContainer)
 }
