package com.garmenix.project.ui.screens.composables.common.camera

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * A single row of an image-source choice: an [icon], a [label],
 * an explanatory [hint], and the [onClick] action.
 *
 * [isDestructive] marks the row as a removal action.
 */
class ImageSourceOption(
    val icon: ImageVector,
    val label: String,
    val hint: String,
    val isDestructive: Boolean = false,
    val onClick: () -> Unit,
)
