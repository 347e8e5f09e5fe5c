package com.garmenix.project.ui.screens.composables.inventory.detailsheet

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import coil3.compose.AsyncImage

/**
 * A product's picture: the image picked on this device but not uploaded yet ([pendingImagePath])
 * wins over the stored one ([imagePath], a URL or a local path).
 */
@Composable
fun ProductImagePreview(
    imagePath: String?,
    pendingImagePath: String?,
    contentDescription: String?,
    modifier: Modifier = Modifier,
) {
    AsyncImage(
        model = pendingImagePath?.takeIf { it.isNotBlank() } ?: imagePath,
        contentDescription = contentDescription,
        contentScale = ContentScale.Crop,
        modifier = modifier,
    )
}
