package com.garmenix.project.ui.screens.composables.common.camera

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Collections
import androidx.compose.material.icons.filled.Delete

/**
 * Builds the "Reuse a photo from Ora" image-source option, letting the user
 * pick a photo they have already uploaded instead of taking a new one.
 */
fun reuseOraPhotoOption(onClick: () -> Unit): ImageSourceOption = ImageSourceOption(
    icon = Icons.Default.Collections,
    label = "Reuse a photo from Ora",
    hint = "Pick one you've already uploaded",
    onClick = onClick,
)

/**
 * Builds a destructive "Remove ..." image-source option with the given
 * [label] and [hint].
 */
fun removePhotoOption(label: String, hint: String, onClick: () -> Unit): ImageSourceOption = ImageSourceOption(
    icon = Icons.Default.Delete,
    label = label,
    hint = hint,
    isDestructive = true,
    onClick = onClick,
)
